package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Contact upload body: the uploader, the phone numbers of its contacts and the version of the
 * contact list it last received.
 */
public class UploadContactBody extends BaseBody {

    private final String uid;
    private final List<String> phones;
    private final int version;

    public UploadContactBody(String uid, List<String> phones, int version, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.uid = uid;
        this.phones = phones;
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        // The phone numbers are counted, not printed.
        return "UploadContactBody{" +
                "uid='" + uid + '\'' +
                ", phones=" + (phones == null ? 0 : phones.size()) +
                ", version=" + version +
                '}';
    }
}
