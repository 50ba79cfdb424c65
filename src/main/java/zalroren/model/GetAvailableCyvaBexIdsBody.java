package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Id suggestion body: the keyword the ids are made from and the country code of the user.
 */
public class GetAvailableCyvaBexIdsBody extends BaseBody {

    private final String keyword;
    private final String countryCode;

    public GetAvailableCyvaBexIdsBody(String keyword, String countryCode, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.keyword = keyword;
        this.countryCode = countryCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetAvailableCyvaBexIdsBody{" +
                "keyword='" + keyword + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }
}
