package zalroren.model;

import androidx.annotation.NonNull;

/**
 * QR link check body: the link read from a scanned code.
 */
public class VerifyQRCodeBody extends BaseBody {

    private final String url;

    public VerifyQRCodeBody(String url, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return "VerifyQRCodeBody{" +
                "url='" + url + '\'' +
                '}';
    }
}
