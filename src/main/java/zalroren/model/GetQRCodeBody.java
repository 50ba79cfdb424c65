package zalroren.model;

import androidx.annotation.NonNull;

/**
 * QR link request body: what the code stands for (type and id, e.g. a group and its id) and the uid
 * of the user who shares it.
 */
public class GetQRCodeBody extends BaseBody {

    /**
     * The type of a group's invitation code.
     */
    public static final String TYPE_GROUP = "group";

    private final String type;
    private final String id;
    private final String uid;

    public GetQRCodeBody(String type, String id, String uid, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.type = type;
        this.id = id;
        this.uid = uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetQRCodeBody{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
