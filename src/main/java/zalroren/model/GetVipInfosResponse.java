/*
 * Response model whose payload is a list of VipInfoBean entries, each pairing a type string with
 * an expiry time. BaseResponse holds the common result fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply whose payload lists the memberships of the uid, each with its type and expiry time.
 */
public class GetVipInfosResponse extends BaseResponse<GetVipInfosResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "GetVipInfosResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * Null when the reply has no list, and separate from an empty list.
         */
        private List<VipInfoBean> vipInfos;

        public List<VipInfoBean> getVipInfos() {
            return vipInfos;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "vipInfos=" + vipInfos +
                    '}';
        }
    }

    /**
     * Static nested class, so entries exist apart from any DataBean instance.
     */
    public static class VipInfoBean {
        private String type;
        /**
         * A primitive long, so a missing value reads as 0.
         */
        private long expireTime;

        public String getType() {
            return type;
        }

        public long getExpireTime() {
            return expireTime;
        }

        @NonNull
        @Override
        public String toString() {
            return "VipInfoBean{" +
                    "type='" + type + '\'' +
                    ", expireTime=" + expireTime +
                    '}';
        }
    }
}
