/*
 * Receives the results of account requests; each method gets the operation id of its request so a
 * result can be matched to the call that started it, along with a success flag and a reason code,
 * and some methods also carry a value.
 */
package com.zenrimex.cloud;

import java.util.List;

/**
 * Results of the account requests, each with the operation id the request returned.
 */
public interface JCAccountCallback {

    void onQueryUserStatusResult(int operationId, boolean queryResult, List<JCAccountItem> accountItemList);

    void onQueryAccount(int operationId, boolean success, int reason);

    void onRequestAuthCode(int operationId, boolean success, int reason);

    void onRegister(int operationId, boolean success, int reason);

    void onResetPassword(int operationId, boolean success, int reason);

    void onChangePassword(int operationId, boolean success, int reason);

    void onFetchPassword(int operationId, boolean success, String password, int reason);

    void onSetAccountProperty(int operationId, boolean success, int reason);

    void onGetAccountProperty(int operationId, boolean success, String value, int reason);
}
