package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the payment requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcPayment {

    public static int Mtc_PaymentCommon(long cookie, String name, String info) {
        return MtcCloud.refuse("Mtc_PaymentCommon");
    }
}
