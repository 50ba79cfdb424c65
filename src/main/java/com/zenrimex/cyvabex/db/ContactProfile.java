/*
 * Realm-stored contact record that pairs an id with an optional linked ServerFriend and
 * ServerFamily, a member status, a uid, a name and a join time. The derived getters branch on
 * whether uid matches ProfileManager's current uid. For the signed-in user they read
 * ProfileManager. For anyone else they read the linked ServerFriend, and fall back to null or an
 * empty name when nothing is linked.
 */
package com.zenrimex.cyvabex.db;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.profile.ProfileManager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class ContactProfile extends RealmObject {
    /**
     * Primary key; makeId and extractIdPrefix work on values of the form type, dot, id.
     */
    @PrimaryKey
    private String id;

    private ServerFriend serverFriend;
    private ServerFamily serverFamily; // stored names, as the queries and the migration name them
    private int memberStatus;

    private String uid;

    private String name;
    private long joinTime;

    public ContactProfile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return memberStatus;
    }

    public void updateType(int type) {
        this.memberStatus = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return joinTime;
    }

    public void updateTimestamp(long timestamp) {
        this.joinTime = timestamp;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void updateServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public ServerFamily getFamily() {
        return serverFamily;
    }

    public void updateFamily(ServerFamily family) {
        this.serverFamily = family;
    }

    /**
     * Joins type and id with a dot, e.g. makeId(3, "abc") gives "3.abc".
     */
    public static String makeId(int type, String id) {
        return type + "." + id;
    }

    /**
     * Returns the text before the first dot: "3.abc" gives "3", "3.a.b" also gives "3", and a
     * value with no dot comes back whole.
     */
    public static String extractIdPrefix(String id) {
        return id.split("\\.")[0];
    }

    public String getAvatarUrl() {
        if (ProfileManager.getInstance().getUid().equals(uid)) {
            ProfileManager pm = ProfileManager.getInstance();
            String thumbnailLocal = pm.getThumbnailLocal();
            // A local thumbnail is used only when its path is set and the file has content;
            // File.length() is 0 for a missing file, so a stale path falls through to the remote
            // thumbnail URL.
            if (!TextUtils.isEmpty(thumbnailLocal)) {
                File f = new File(thumbnailLocal);
                if (f.length() > 0) {
                    return Uri.fromFile(f).toString();
                }
            }
            return pm.getThumbnailUrl();
        } else {
            // For other users the avatar comes only from the linked friend; with none linked the
            // method returns null.
            if (getServerFriend() != null) {
                return getServerFriend().getThumbnailUrl();
            }
        }
        return null;
    }

    /**
     * The linked friend's phone, or null when no friend is linked.
     */
    public String getPhone() {
        return getServerFriend() != null ? getServerFriend().getPhone() : null;
    }

    public String getHdAvatarUrl() {
        if (ProfileManager.getInstance().getUid().equals(uid)) {
            return ProfileManager.getInstance().getHdAvatarUrl();
        } else {
            if (getServerFriend() != null) {
                return getServerFriend().getAvatarUrl();
            }
        }
        return null;
    }

    public String getDisplayName() {
        if (ProfileManager.getInstance().getUid().equals(uid)) {
            return ProfileManager.getInstance().getDisplayName();
        } else {
            // A linked friend's display name wins even when it is empty; the stored name is used
            // only when no friend is linked, and "" is the last resort.
            if (getServerFriend() != null) {
                return getServerFriend().getDisplayName();
            }

            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "";
    }
}
