/*
 * Base data for a call or conference session. It holds an id drawn from GlobalManager, an update
 * time, and an index whose parity picks one of two activity classes. The index is computed on the
 * first getActivityClass call and then kept. All three fields go through Parcel in a fixed order,
 * and findById searches calls before conferences.
 */
package com.zenrimex.cyvabex.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.call.CallActivityA;
import com.zenrimex.cyvabex.call.CallActivityB;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.conf.ConfActivityA;
import com.zenrimex.cyvabex.conf.ConfActivityB;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;

public class SessionInfo implements Parcelable {

    /**
     * The initializer runs for every instance, including one built from a Parcel, so unparcelling
     * also uses up a fresh id before the stored id overwrites it.
     */
    private int id = GlobalManager.getInstance().nextId();
    private long updateTime;

    /**
     * -1 表示未设置
     * 偶数对应 A 会话页面
     * 奇数对应 B 会话页面
     */
    private int index = -1;

    public SessionInfo() {
    }

    protected SessionInfo(Parcel in) {
        id = in.readInt();
        updateTime = in.readLong();
        index = in.readInt();
    }

    public final int getId() {
        return id;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIndex() {
        return index;
    }

    /**
     * When a call or conference is already current, the new index is the current index plus one,
     * so the parity flips and the new session opens in the other class. For example, a current
     * call with index 2 gives 3, which is CallActivityB. Otherwise the type from GlobalManager is
     * used.
     */
    Class<?> getActivityClass() {
        boolean isCall = this instanceof CallItem;
        if (index == -1) {
            // 优先计算本条会话的 index 并缓存
            if (isCall) {
                if (CallManager.getInstance().isInCall()) {
                    index = CallManager.getInstance().getCurrentCall().getIndex() + 1;
                } else {
                    index = GlobalManager.getInstance().getCallActivityType();
                }
            } else {
                if (ConfManager.getInstance().hasConfCall()) {
                    index = ConfManager.getInstance().getCurrentConf().getIndex() + 1;
                } else {
                    index = GlobalManager.getInstance().getConfActivityType();
                }
            }
        }
        if (isCall) {
            return index % 2 == 0 ? CallActivityA.class : CallActivityB.class;
        } else {
            return index % 2 == 0 ? ConfActivityA.class : ConfActivityB.class;
        }
    }

    /**
     * The base class returns false, so SessionActivity's volume-key branch acts only for types
     * that return true.
     */
    public boolean isActive() {
        return false;
    }

    public String toDebugString() {
        return "SessionInfo{" +
                "id=" + id +
                ", index=" + index +
                '}';
    }

    public static SessionInfo findById(int id) {
        CallItem callItem = CallManager.getInstance().findCallById(id);
        if (callItem != null) {
            return callItem;
        }
        ConfInfo confInfo = ConfManager.getInstance().findConfById(id);
        if (confInfo != null) {
            return confInfo;
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, long, int) must match the read order in the Parcel constructor.
        dest.writeInt(id);
        dest.writeLong(updateTime);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator always builds a base SessionInfo, not a CallItem or ConfInfo.
     */
    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel in) {
            return new SessionInfo(in);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
}
