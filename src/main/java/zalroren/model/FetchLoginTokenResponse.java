/*
 * Login-token response that adds login-specific result codes to those in BaseResponse. The payload
 * type is Void, so data carries no value.
 */
package zalroren.model;

import androidx.annotation.NonNull;

public class FetchLoginTokenResponse extends BaseResponse<Void> {

    /**
     * These codes (7, 9, 10, 11) do not overlap the shared constants in BaseResponse, including
     * success code 1.
     */
    public static final int RESULT_USER_AUTHENTICATION_FAIL = 7;
    public static final int RESULT_PASSWORD_ERROR = 9;
    public static final int RESULT_INVALID_DEVICE = 10;
    public static final int RESULT_INVALID_USER = 11;

    @NonNull
    @Override
    public String toString() {
        return "FetchLoginTokenResponse{" +
                super.toString() +
                "}";
    }
}
