package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the payment requests of the native SDK. The family organisation requests (cyvabexOrg*,
 * but the purchase) are served by MtcOrg, the out-call credit and bill requests by MtcCredit, the Alipay and
 * WeChat Pay pre-orders by MtcPayOrder; the in-memory cloud of MtcCloud does not serve the other
 * requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcPayment {

    public static int Mtc_PaymentCommon(long cookie, String name, String info) {
        if (MtcOrg.serves(name)) {
            return MtcOrg.request(cookie, name, info);
        }
        if (MtcCredit.serves(name)) {
            return MtcCredit.request(cookie, name, info);
        }
        if (MtcPayOrder.serves(name)) {
            return MtcPayOrder.request(cookie, name, info);
        }
        return MtcCloud.refuse("Mtc_PaymentCommon");
    }
}
