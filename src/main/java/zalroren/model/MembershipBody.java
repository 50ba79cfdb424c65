/*
 * Request body for a membership check. The constructor takes the phone and the usage, and the uid
 * and cyvabexId are added afterwards through chained setters. toString prints all four fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Membership check body: the phone or the account (uid or cyvabexId) to check, and the usage it is
 * checked for.
 */
public class MembershipBody extends BaseBody {

    private String phone;
    private String usage;
    private String cyvabexId;
    private String uid;

    /**
     * The BaseBody fields come first and phone and usage come last, the reverse of the order other
     * bodies here use.
     */
    public MembershipBody(String packageName, String deviceId, int appVersion, String channel, boolean prod, String phone, String usage) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.phone = phone;
        this.usage = usage;
    }

    /**
     * Returns this so setUid can follow in the same chain; an unset value stays null.
     */
    public MembershipBody setCyvabexId(String cyvabexId) {
        this.cyvabexId = cyvabexId;
        return this;
    }

    public MembershipBody setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "MembershipBody{" +
                "phone='" + phone + '\'' +
                ", usage='" + usage + '\'' +
                ", cyvabexId='" + cyvabexId + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
