/* Stand-in for the Huawei HMS Ads SDK: the parameters of an ad request, and the no-fill code
   every stand-in request fails with. */
package com.huawei.hms.ads;

public class AdParam {

    /** The load errors the stand-ins report; every request ends in NO_AD. */
    public static final class ErrorCode {
        public static final int NO_AD = 3;

        private ErrorCode() {
        }
    }

    private AdParam() {
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
