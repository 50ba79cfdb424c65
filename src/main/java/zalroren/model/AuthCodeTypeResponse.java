/*
 * Response model whose typed payload holds one provider string; the common result fields live in
 * BaseResponse and are shown through super.toString().
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply whose payload names the provider that sends the auth code.
 */
public class AuthCodeTypeResponse extends BaseResponse<AuthCodeTypeResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "AuthCodeTypeResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * There is no setter, so the value stays null unless the reply filled it.
         */
        private String provider;

        public String getProvider() {
            return provider;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "provider='" + provider + '\'' +
                    '}';
        }
    }
}
