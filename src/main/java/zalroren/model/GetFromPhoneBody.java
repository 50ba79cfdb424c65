/*
 * Request body asking for a from-phone for a call to toPhone, tagged with the caller's uid and a
 * call type, plus the common BaseBody fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

public class GetFromPhoneBody extends BaseBody {

    /**
     * Expected values for the type argument; the constructor accepts any string without checking.
     */
    public static final String TYPE_OUT_CALL = "outCall";
    public static final String TYPE_PARENT_OUT_CALL = "parentOutCall";


    /**
     * Final, so each body is fixed at construction.
     */
    private final String uid;
    private final String toPhone;
    private final String type;

    public GetFromPhoneBody(String uid, String toPhone, String type, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.uid = uid;
        this.toPhone = toPhone;
        this.type = type;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only toPhone; uid and type are left out.
        return "GetFromPhoneBody{" +
                "toPhone='" + toPhone + '\'' +
                '}';
    }
}
