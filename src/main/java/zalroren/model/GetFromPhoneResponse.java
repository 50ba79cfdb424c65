/*
 * Response model whose payload holds a single phone number string; BaseResponse holds the common
 * result fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply whose payload names the number an out-call is placed from.
 */
public class GetFromPhoneResponse extends BaseResponse<GetFromPhoneResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "GetFromPhoneResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * No setter exists, so this stays null unless the reply carried it.
         */
        private String fromPhone;

        public String getFromPhone() {
            return fromPhone;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "fromPhone='" + fromPhone + '\'' +
                    '}';
        }
    }
}
