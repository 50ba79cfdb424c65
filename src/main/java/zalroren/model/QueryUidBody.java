/*
 * Request body that adds a list of phone numbers to the common BaseBody fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Uid lookup body: the phone numbers whose accounts are looked up.
 */
public class QueryUidBody extends BaseBody {

    private final List<String> phones;

    public QueryUidBody(List<String> phones, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        // The list reference is kept as given, so later changes to that list show in this body and
        // in toString.
        this.phones = phones;
    }

    @NonNull
    @Override
    public String toString() {
        return "QueryUidBody{" +
                "phones=" + phones +
                '}';
    }
}
