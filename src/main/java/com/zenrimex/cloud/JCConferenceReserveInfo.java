/*
 * Describes a reserved conference and converts it to and from the engine's JSON form.
 * jsonStringToReserveInfo reads a server record and turns the member and creator URIs into
 * userIds. toJsonString does the reverse when building a reservation to submit, turning each
 * member id back into a URI. ReserveMember is an inner class, so every member instance is bound to
 * its enclosing info object.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceReserveInfo {
    /**
     * 会议Uuid
     */
    public String uuid;
    /**
     * 会议号
     */
    public String confNumber;
    /**
     * 主持人userId
     */
    public String creator;
    /**
     * 参会成员
     */
    public List<ReserveMember> members = new ArrayList<>();
    /**
     * Read from and written to the memberCount key.
     */
    public int memberMaxCount;
    /**
     * 入会密码
     */
    public String password;
    /**
     * 会议时长
     */
    public int duration;
    /**
     * 会议开始时间
     */
    public long startTime;
    /**
     * 修改时间
     */
    public int modifyTime;
    /**
     * 会议名称
     */
    public String title;
    /**
     * 会议参数
     */
    public int mediaType;
    /**
     * 会议状态
     */
    public int state;

    /**
     * Returns null for empty input or unparsable JSON, and a missing or empty memberList yields an
     * empty members list. Passwords and member names default to empty strings and numeric fields
     * to 0. identifyType is never read here, so parsed members keep type 0. The conference number
     * is read from confId, while toJsonString writes it as ownerConfId.
     */
    static JCConferenceReserveInfo jsonStringToReserveInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            JCConferenceReserveInfo ci = new JCConferenceReserveInfo();
            ci.password = object.optString("password", "");
            String members = object.optString("memberList");
            if (!TextUtils.isEmpty(members)) {
                JSONArray jsonArray = new JSONArray(members);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject memberObj = jsonArray.getJSONObject(i);
                    // Creating the inner class needs the enclosing instance ci.
                    ReserveMember member = ci.new ReserveMember();
                    member.identify = MtcEngine.getInstance().userUriToUserId(memberObj.optString("userIdentity"));
                    member.username = memberObj.optString("memberName", "");
                    member.expandInfo = memberObj.optString("memberExpand", "");
                    member.chairman = memberObj.optInt("isChairman") == 1;
                    ci.members.add(member);
                }
            }
            ci.startTime = object.optLong("startTime");
            ci.duration = object.optInt("keepDuration");
            ci.title = object.optString("title");
            ci.mediaType = object.optInt("mediaType");
            ci.creator = MtcEngine.getInstance().userUriToUserId(object.optString("createUserIdentity"));
            ci.modifyTime = object.optInt("modifiedTime");
            ci.state = object.optInt("confStatus");
            ci.uuid = object.optString("confUuid");
            ci.confNumber = object.optString("confId");
            ci.memberMaxCount = object.optInt("memberCount");

            return ci;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the reservation body and sends an empty confNumber as "0". The creator field is not
     * used: createUserIdentity always comes from the current URI returned by MtcUe.
     */
    protected String toJsonString() {
        try {
            JSONObject object = new JSONObject();
            object.put("ownerConfId", TextUtils.isEmpty(confNumber) ? "0" : confNumber);
            object.put("title", title);
            object.put("password", password);
            object.put("createUserIdentity", MtcUe.Mtc_UeGetUri());
            object.put("memberCount", memberMaxCount);
            JSONArray array = new JSONArray();
            for (ReserveMember member : members) {
                JSONObject memberObj = new JSONObject();
                String identify = MtcEngine.getInstance().userIdToUserUri(member.identify);
                // For identifyType 1, the converted URI is replaced by one that MtcUser forms from
                // the raw identify value with form 2. Any other type keeps the engine's userId
                // conversion.
                if (member.identifyType == 1) {
                    identify = MtcUser.Mtc_UserFormUri(2, member.identify);
                }
                memberObj.put("userIdentity", identify);
                memberObj.put("memberName", member.username);
                memberObj.put("memberExpand", member.expandInfo);
                memberObj.put("isChairman", member.chairman ? 1 : 0);
                array.put(memberObj);
            }
            object.put("memberList", array);
            // startTime is written as a string, and the parser reads it back with optLong, which
            // also accepts numeric strings.
            object.put("startTime", String.valueOf(startTime));
            object.put("keepDuration", duration);
            object.put("mediaType", mediaType);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure is signalled by an empty string, not null.
        return "";
    }

    public class ReserveMember {
        public String identify;
        public String username;
        public String expandInfo;
        public boolean chairman;
        public int identifyType;
    }
}
