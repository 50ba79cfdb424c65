/*
 * Holds a conference description and converts it to and from JSON text. fromJson builds an
 * instance from a JSON string, turning each member entry into a ConfMemberInfo and passing
 * identities through the core engine's getUserId. toJson writes the fields back out and passes
 * member identities through formatUri or MtcUser instead. The two directions differ: toJson writes
 * confId under ownerConfId, takes the creator from MtcUe rather than creatorIdentity, and leaves
 * out confStatus, confUuid and modifiedTime.
 */
package com.zenrimex.conference;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfInfo2 {
    public int mediaType;
    public String password;
    public List<ConfMemberInfo> members = new ArrayList<>();
    public long startTime;
    public int keepDuration;
    public String title;
    public String creatorIdentity;
    public String confUuid;
    public int modifiedTime;
    public int confStatus;
    public String confId;
    public int memberCount;

    /**
     * A non-static inner class, so instances are made through an outer object, as in conf.new
     * ConfMemberInfo(). fromJson never sets identityType, so parsed members keep 0.
     */
    public class ConfMemberInfo {
        public int identityType;
        public String identity;
        public String memberName;
        public String memberExpand;
        public boolean chairman;
    }

    /**
     * Returns null for a null or empty string or for text that is not valid JSON; missing keys
     * fall back to empty strings or zero.
     */
    static ConfInfo2 fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            ConfInfo2 conf = new ConfInfo2();
            conf.password = jsonObject.optString("password", "");
            // optString yields the text form of whatever value is stored, so memberList may be an
            // embedded array or a string holding one; either form is reparsed here.
            String memberList = jsonObject.optString("memberList");
            if (!TextUtils.isEmpty(memberList)) {
                JSONArray array = new JSONArray(memberList);

                for (int i = 0;; i++) {
                    if (i >= array.length()) break;
                    // getJSONObject throws if an entry is not an object, which abandons the whole
                    // parse and returns null.
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    ConfMemberInfo confMemberInfo = conf.new ConfMemberInfo();
                    confMemberInfo.identity = SdkCoreEngine.getInstance()
                            .getUserId(jsonObject1.optString("userIdentity"));
                    confMemberInfo.memberName = jsonObject1.optString("memberName", "");
                    confMemberInfo.memberExpand = jsonObject1.optString("memberExpand", "");
                    // Any value other than 1, including a missing key, gives false.
                    confMemberInfo.chairman = jsonObject1.optInt("isChairman") == 1;
                    conf.members.add(confMemberInfo);
                }
            }

            conf.startTime = jsonObject.optLong("startTime");
            conf.keepDuration = jsonObject.optInt("keepDuration");
            conf.title = jsonObject.optString("title");
            conf.mediaType = jsonObject.optInt("mediaType");
            conf.creatorIdentity = SdkCoreEngine.getInstance().getUserId(jsonObject.optString("createUserIdentity"));

            conf.modifiedTime = jsonObject.optInt("modifiedTime");

            conf.confStatus = jsonObject.optInt("confStatus");

            conf.confUuid = jsonObject.optString("confUuid");
            conf.confId = jsonObject.optString("confId");
            conf.memberCount = jsonObject.optInt("memberCount");


            return conf;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty confId is sent as the string "0".
            jsonObject.put("ownerConfId", (TextUtils.isEmpty(confId) ? "0" : confId));
            jsonObject.put("title", title);
            jsonObject.put("password", password);
            // The creator comes from MtcUe, as a uid or a URI chosen by the MtcConfDb setting, not
            // from the creatorIdentity field.
            jsonObject.put("createUserIdentity", MtcConfDb.Mtc_ConfDbGetUseUid() ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri());
            jsonObject.put("memberCount", memberCount);

            JSONArray jsonArray = new JSONArray();
            for (ConfMemberInfo memberInfo : members) {
                JSONObject jsonMemberObj = new JSONObject();
                String userIdentity = SdkCoreEngine.getInstance().formatUri(memberInfo.identity);
                // identityType 1 discards the formatUri result and uses the URI built by
                // Mtc_UserFormUri instead.
                if (memberInfo.identityType == 1) {
                    userIdentity = MtcUser.Mtc_UserFormUri(2, memberInfo.identity);
                }
                jsonMemberObj.put("userIdentity", userIdentity);
                jsonMemberObj.put("memberName", memberInfo.memberName);
                jsonMemberObj.put("memberExpand", memberInfo.memberExpand);
                jsonMemberObj.put("isChairman", memberInfo.chairman ? 1 : 0);
                jsonArray.put(jsonMemberObj);
            }
            jsonObject.put("memberList", jsonArray);

            // startTime is written as a string, while keepDuration and mediaType stay numeric.
            jsonObject.put("startTime", String.valueOf(startTime));
            jsonObject.put("keepDuration", keepDuration);
            jsonObject.put("mediaType", mediaType);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string tells the caller that serialization failed.
            return "";
        }

        return jsonObject.toString();
    }
}
