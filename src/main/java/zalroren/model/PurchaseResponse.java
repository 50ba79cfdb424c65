package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply with no payload; result 1 means the purchase was found paid and booked to the buyer.
 */
public class PurchaseResponse extends BaseResponse<Void> {

    @NonNull
    @Override
    public String toString() {
        return "PurchaseResponse{" +
                super.toString() +
                "}";
    }
}
