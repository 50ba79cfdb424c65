/*
 * Response model whose payload holds an int version and a list of PhoneToUidBean entries pairing
 * phones with uids. BaseResponse holds the common result fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply whose payload carries the new contact-list version and the uploaded phones that belong to
 * an account, each with its uid.
 */
public class UploadContactResponse extends BaseResponse<UploadContactResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "UploadContactResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * A primitive, so a reply without it reads as 0.
         */
        private int version;
        /**
         * Null when the reply carries no list.
         */
        private List<PhoneToUidBean> phoneToUid;

        public int getVersion() {
            return version;
        }

        public List<PhoneToUidBean> getPhoneToUid() {
            return phoneToUid;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "version=" + version +
                    ", phoneToUid=" + phoneToUid +
                    '}';
        }

        /**
         * Its own type, not the bean of the same name in QueryUidResponse, so a list of one cannot
         * be passed where the other is expected.
         */
        public static class PhoneToUidBean {
            private String phone;
            private String uid;

            public String getPhone() {
                return phone;
            }

            public String getUid() {
                return uid;
            }

            @NonNull
            @Override
            public String toString() {
                return "PhoneToUidBean{" +
                        "phone='" + phone + '\'' +
                        ", uid='" + uid + '\'' +
                        '}';
            }
        }
    }
}
