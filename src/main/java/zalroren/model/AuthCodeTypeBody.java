/*
 * Request body for asking for an auth code: the phone number, how many times the code has been
 * resent and its usage, added to the common fields that BaseBody stores.
 */
package zalroren.model;

import androidx.annotation.NonNull;

public class AuthCodeTypeBody extends BaseBody {

    private String phone;
    private int resendCount;
    private String usage;

    public AuthCodeTypeBody(String packageName, String deviceId, int appVersion, String channel, boolean prod, String phone, int resendCount, String usage) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.phone = phone;
        this.resendCount = resendCount;
        this.usage = usage;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the three fields declared here; the inherited fields are left out.
        return "AuthCodeTypeBody{" +
                "phone='" + phone + '\'' +
                ", resendCount=" + resendCount +
                ", usage='" + usage + '\'' +
                '}';
    }
}
