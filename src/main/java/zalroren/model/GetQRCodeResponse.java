package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply with a success flag and the link the QR code encodes.
 */
public class GetQRCodeResponse {

    private boolean success;
    private String url;

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetQRCodeResponse{" +
                "success=" + success +
                ", url='" + url + '\'' +
                '}';
    }
}
