/*
 * Receives parsed payment-history records, or the failure reason, from PaymentApi.
 */
package global.juscall.android.listener;

import global.juscall.android.api.PaymentApi;

import java.util.ArrayList;

public interface PaymentHistoryListener {

    void onSuccess(ArrayList<PaymentApi.PaymentRecord> records);

    void onError(String reason);

}
