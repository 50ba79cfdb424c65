package com.zenrimex.cyvabex.login.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

/**
 * Mapped by field name from the requestToken success payload. QPOneLoginUtils.requestToken accepts it only when
 * status is 200 and cid is non-empty. Setters return this.
 */
public class QPOneBean extends ProGuardImpl {
    private int status;
    private String operatorType;
    private int clienttype;
    private String cid;

    public int getStatus() {
        return status;
    }

    public QPOneBean setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public QPOneBean setOperatorType(String operatorType) {
        this.operatorType = operatorType;
        return this;
    }

    public int getClienttype() {
        return clienttype;
    }

    public QPOneBean setClienttype(int clienttype) {
        this.clienttype = clienttype;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public QPOneBean setCid(String cid) {
        this.cid = cid;
        return this;
    }
}
