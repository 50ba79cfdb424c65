/*
 * Receives the result of a credit fetch: the failure reason, or the balance and user type.
 */
package com.zenrimex.cyvabex.ui.out;

public interface CreditCallback {
    void onCredit(String reason);
    void onCreditAndType(String credit, String type);
}
