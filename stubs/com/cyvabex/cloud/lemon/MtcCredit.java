package com.cyvabex.cloud.lemon;

import org.json.JSONObject;

/**
 * Stand-in for the out-call credit requests of the payment service (through MtcPayment): the
 * caller's credit (cyvabexGetCredit), the minutes it buys (cyvabexGetMinCallLength) and the bills
 * (cyvabexCallHistory, cyvabexPaymentHistory). Nothing is ever paid here, so an account has no
 * credit, no minutes and empty bills. An answer is MtcPaymentExecuteActionOkNotification with
 * MtcPaymentInformationKey (reason 1 for the credit and the bills, 0 minutes with reason 0 for the
 * call length); logged out, MtcPaymentExecuteActionDidFailNotification.
 */
final class MtcCredit {

    private MtcCredit() {
    }

    static boolean serves(String name) {
        return "cyvabexGetCredit".equals(name) || "cyvabexGetMinCallLength".equals(name)
                || "cyvabexCallHistory".equals(name) || "cyvabexPaymentHistory".equals(name);
    }

    static int request(long cookie, String name, String info) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                MtcCloud.post("MtcPaymentExecuteActionDidFailNotification", cookie,
                        MtcCloud.json("MtcPaymentInformationKey", MtcCloud.json("reason", "not logged in")));
                return Mtc.ZOK;
            }
            JSONObject answer;
            switch (name) {
                case "cyvabexGetCredit":
                    answer = MtcCloud.json("curCredit", "0", "userType", "1", "reason", "1");
                    break;
                case "cyvabexGetMinCallLength":
                    answer = MtcCloud.json("reason", 0, "remainingLength", 0, "pricePerMin", "");
                    break;
                case "cyvabexCallHistory":
                    answer = MtcCloud.json("callHistory", "[]", "reason", "1");
                    break;
                default:
                    answer = MtcCloud.json("paymentHistory", "[]", "reason", "1");
                    break;
            }
            MtcCloud.post("MtcPaymentExecuteActionOkNotification", cookie, MtcCloud.json("MtcPaymentInformationKey", answer));
            return Mtc.ZOK;
        }
    }
}
