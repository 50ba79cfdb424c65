/*
 * Response model whose payload is a list of PhoneToUidBean entries, each pairing a phone with a
 * uid. BaseResponse holds the common result fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply whose payload pairs each asked phone that has an account with its uid; phones without an
 * account are left out.
 */
public class QueryUidResponse extends BaseResponse<QueryUidResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "QueryUidResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * Null when the reply carries no list.
         */
        private List<PhoneToUidBean> phoneToUid;

        public List<PhoneToUidBean> getPhoneToUid() {
            return phoneToUid;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "phoneToUid=" + phoneToUid +
                    '}';
        }

        /**
         * Nested inside DataBean and separate from the bean of the same name in
         * UploadContactResponse; the two have the same shape but are not interchangeable types.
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
