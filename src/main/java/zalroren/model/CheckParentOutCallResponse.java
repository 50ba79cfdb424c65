/*
 * Response model whose payload carries an expiry time and a vip flag; BaseResponse holds the
 * common result fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply whose payload says whether the parent out-call service is paid and until when.
 */
public class CheckParentOutCallResponse extends BaseResponse<CheckParentOutCallResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "CheckParentOutCallResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * A primitive, so a reply that omits it reads as 0 rather than null.
         */
        private long parentOutCallExpireTime;
        /**
         * Reads false when the reply leaves it out.
         */
        private boolean vip;

        public long getParentOutCallExpireTime() {
            return parentOutCallExpireTime;
        }

        public boolean isVip() {
            return vip;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "parentOutCallExpireTime=" + parentOutCallExpireTime +
                    ", vip=" + vip +
                    '}';
        }
    }
}
