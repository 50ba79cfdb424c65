/*
 * Request body that adds a single uid to the common BaseBody fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Membership list body: the uid whose memberships are asked for.
 */
public class GetVipInfosBody extends BaseBody {

    private final String uid;

    /**
     * The uid comes first and the BaseBody fields follow, which is the same order most other
     * bodies here use.
     */
    public GetVipInfosBody(String uid, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.uid = uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetVipInfosBody{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
