/*
 * Immutable pair of a numeric result code and an error message, fixed at construction and printed
 * under the label ResultInfo.
 */
package com.zenrimex.cyvabex.purchase;

/**
 * 购买结果
 */

public class PurchaseResult {

    /**
     * 查询结果
     */
    private int resultCode;
    /**
     * When null, toString prints null inside the quotes.
     */
    private String errorMsg;

    public PurchaseResult(int resultCode, String errorMsg) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "ResultInfo{" +
                "resultCode=" + resultCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
