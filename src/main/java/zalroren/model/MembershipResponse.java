package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply with no payload; the result alone says whether the usage is allowed.
 */
public class MembershipResponse extends BaseResponse<Void> {

    @NonNull
    @Override
    public String toString() {
        return "MembershipResponse{" +
                super.toString() +
                "}";
    }
}
