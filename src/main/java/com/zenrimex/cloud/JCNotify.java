/*
 * Turns notifications from the native communication engine, each an event name, an integer cookie
 * and a JSON text payload, into typed Java objects that the rest of the package reads. The static
 * create method picks one category by event-name prefix and stores the cookie and category code on
 * a new instance. It then builds one inner object, such as Cli, Conf2 or Call, whose constructor
 * parses the payload and sets its own type code plus, for events that carry data, a nested result
 * object. Most category objects start at a NONE code, so an event name the constructor does not
 * recognize still yields an object, but with no result fields filled. A second create overload
 * wraps media events that arrive as an id and a ready JSONObject, without any parsing.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcBuddyConstants;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcCcConstants;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcFs2Constants;
import com.cyvabex.cloud.lemon.MtcFsConstants;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcPushConstants;
import com.cyvabex.cloud.lemon.MtcSgwConstants;
import com.cyvabex.cloud.lemon.MtcUe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JCNotify {

    /**
     * Event-name prefixes that create uses to choose a category. They are matched with startsWith,
     * not equality, so each one covers a whole family of notification names and the constructors
     * then tell the members of that family apart.
     */
    private static final String TAG_BUDDY = "MtcBuddy";
    private static final String TAG_CALL = "MtcCall";
    private static final String TAG_CLI = "MtcCli";
    private static final String TAG_CONF = "MtcConf";
    /**
     * Names beginning with this prefix, such as the account create, password, property and
     * query-account notifications, go to Account together with names beginning with TAG_BUDDY.
     */
    private static final String TAG_CREATE = "MtcUe";
    private static final String TAG_CC = "MtcCc";
    private static final String TAG_FS = "MtcFs";
    private static final String TAG_IM = "MtcIm";
    /**
     * Starts with the same text as TAG_FS, just as TAG_CONF2 starts with TAG_CONF, which is why
     * create tests these longer tags before the shorter ones.
     */
    private static final String TAG_FS2 = "MtcFs2";
    private static final String TAG_GROUP = "MtcGroup";
    private static final String TAG_PUSH = "MtcPush";
    private static final String TAG_CONF2 = "MtcConf2";
    /**
     * Events with this prefix are handled by Conf2, where the delivery-invite results are decoded.
     */
    private static final String TAG_SGW = "MtcSgw";


    /**
     * Category codes kept in the outer type field. Each value names the one notify field that
     * create filled; for example CONF2 means conf2Notify is set and every other notify field on
     * that instance stays null.
     */
    public static final int CLI = 0;
    public static final int CONF = 1;
    public static final int CALL = 2;
    public static final int MESSAGE = 3;
    public static final int STORAGE = 4;
    public static final int GROUP = 5;
    public static final int ACCOUNT = 6;
    public static final int CALL_CENTER = 7;
    public static final int FS = 8;
    public static final int CONF2 = 9;
    /**
     * MEDIA is produced only by the create overload that takes an event id. PUSH, declared with
     * the push constants further down, carries on this sequence as 11.
     */
    public static final int MEDIA = 10;

    /**
     * Source-retained annotation with no members. It marks which group of int constants a value
     * belongs to and leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * Result codes for CallCenter.type. Successes and failures alternate per operation, so each
     * odd value from 1 to 11 is a success and the even value after it is the matching failure.
     */
    static final int CALL_CENTER_TYPE_NONE = 0;
    static final int CALL_CENTER_TYPE_CREATE_OK = 1;
    static final int CALL_CENTER_TYPE_CREATE_FAIL = 2;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK = 3;
    static final int CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL = 4;
    static final int CALL_CENTER_TYPE_CHECK_IN_OK = 5;
    static final int CALL_CENTER_TYPE_CHECK_IN_FAIL = 6;
    static final int CALL_CENTER_TYPE_CHECK_OUT_OK = 7;
    static final int CALL_CENTER_TYPE_CHECK_OUT_FAIL = 8;
    static final int CALL_CENTER_TYPE_APPLY_OK = 9;
    static final int CALL_CENTER_TYPE_APPLY_FAIL = 10;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_OK = 11;
    static final int CALL_CENTER_TYPE_KEEP_ALIVE_FAIL = 12;

    @Retention(RetentionPolicy.SOURCE)
    @interface CallCenterType {
    }

    /**
     * Set only when create matched the call-center prefix; null for every other category.
     */
    public CallCenter callCenterNotify;

    /**
     * Parses call-center notifications. type tells which of createOk, queryWaitCountOk or
     * checkOutFail is filled; the remaining event kinds carry only the code, with all three
     * holders left null.
     */
    class CallCenter implements MtcCcConstants, MtcConfConstants {

        int type = CALL_CENTER_TYPE_NONE;
        CreateOk createOk;
        QueryWaitCountOk queryWaitCountOk;
        CheckOutFail checkOutFail;

        class CreateOk {
            String uri;
        }

        class QueryWaitCountOk {
            int count;
        }

        class CheckOutFail {
            int error;
        }

        /**
         * A payload that is null or is not a JSON object leaves dataJson null. The create-ok,
         * wait-count-ok and check-out-fail branches read dataJson directly, so for those three
         * events the payload must be a valid JSON object. Names that match no branch keep
         * CALL_CENTER_TYPE_NONE.
         */
        CallCenter(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("MtcCcCreateOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CREATE_OK;
                createOk = new CreateOk();
                // The new call-center URI is read with optString, so a missing key gives the
                // library's default string rather than null.
                createOk.uri = dataJson.optString("MtcConfUriKey");
            } else if ("MtcCcCreateDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CREATE_FAIL;
            } else if ("MtcCcGetWaitCountOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_OK;
                queryWaitCountOk = new QueryWaitCountOk();
                // A missing wait count reads as 0 because optInt falls back to zero.
                queryWaitCountOk.count = dataJson.optInt("MtcCcWaitCountKey");
            } else if ("MtcCcGetWaitCountDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_QUERY_WAIT_COUNT_FAIL;
            } else if ("MtcCcCheckInOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CHECK_IN_OK;
            } else if ("MtcCcCheckInDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CHECK_IN_FAIL;
            } else if ("MtcCcCheckOutOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_OK;
            } else if ("MtcCcCheckOutDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_CHECK_OUT_FAIL;
                checkOutFail = new CheckOutFail();
                String error = dataJson.optString("MtcCcErrorKey");
                // The error text is reduced to a flag: 1 when it contains the phrase tested here,
                // 0 otherwise, including when the key is absent. For example, an error text that
                // ends with that phrase gives 1, while a text about a timeout gives 0.
                checkOutFail.error = (!TextUtils.isEmpty(error) && error.contains("the last online operator") ? 1 : 0);
            } else if ("MtcCcApplyOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_APPLY_OK;
            } else if ("MtcCcApplyDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_APPLY_FAIL;
            } else if ("MtcCcKeepAliveOkNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_OK;
            } else if ("MtcCcKeepAliveDidFailNotification".equals(eventName)) {
                type = CALL_CENTER_TYPE_KEEP_ALIVE_FAIL;
            }
        }
    }


    /**
     * Result codes for Group.type. The fetch-group and fetch-group-info codes come from the same
     * refresh notifications, and the constructor picks between them from the payload's RidType.
     */
    static final int GROUP_TYPE_NONE = 0;
    static final int GROUP_TYPE_CREATE_OK = 1;
    static final int GROUP_TYPE_CREATE_FAIL = 2;
    static final int GROUP_TYPE_FETCH_GROUP_OK = 3;
    static final int GROUP_TYPE_FETCH_GROUP_FAIL = 4;
    static final int GROUP_TYPE_GROUP_LIST_CHANGE = 5;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_OK = 6;
    static final int GROUP_TYPE_FETCH_GROUP_INFO_FAIL = 7;
    static final int GROUP_TYPE_GROUP_INFO_CHANGE = 8;
    static final int GROUP_TYPE_LEAVE_OK = 9;
    static final int GROUP_TYPE_LEAVE_FAIL = 10;
    static final int GROUP_TYPE_DISSOLVE_OK = 11;
    static final int GROUP_TYPE_DISSOLVE_FAIL = 12;
    static final int GROUP_TYPE_DEAL_MEMBERS_OK = 13;
    static final int GROUP_TYPE_DEAL_MEMBERS_FAIL = 14;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_OK = 15;
    static final int GROUP_TYPE_CHANGE_GROUP_PROP_FAIL = 16;


    /**
     * Per-entry change kind inside a fetch result. A full update marks every entry ADD, while a
     * partial update uses all three kinds, one for each of its three lists.
     */
    static final int GROUP_CHANGE_TYPE_ADD = 0;
    static final int GROUP_CHANGE_TYPE_REMOVE = 1;
    static final int GROUP_CHANGE_TYPE_UPDATE = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupChangeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface GroupType {
    }

    /**
     * Set only when create matched the group prefix.
     */
    public Group groupNotify;

    /**
     * Parses group notifications. The result fields are declared after the constructor; for each
     * notification only the one that matches type is assigned and the others stay null.
     */
    class Group implements MtcGroupConstants {

        int type = GROUP_TYPE_NONE;

        class CreateOk {
            String groupId;
            String name;
        }

        class CreateFail {
            int reason;
            String detail;
        }

        class FetchGroupOk {
            long updateTime;
            boolean fullUpdate;  //false表示数据是增量更新
            /**
             * Backed by a HashSet of NotifyItem, which does not override equals or hashCode. Every
             * parsed entry is therefore kept even when two share a groupId, and iteration order
             * does not follow the order of the JSON arrays.
             */
            Collection<NotifyItem> groupItems;
        }

        /**
         * One group in a list fetch. For REMOVE entries only groupId is set, because the removed
         * list carries bare ids; name and tag stay null.
         */
        class NotifyItem {
            int changeType;
            String groupId;
            String name;
            String tag;
        }

        class FetchGroupFail {
            int reason;
            String details;
            String groupId;
        }

        /**
         * Has no fields. Its presence together with GROUP_TYPE_GROUP_LIST_CHANGE only signals that
         * the list changed, without saying what changed.
         */
        class GroupListChange {

        }

        class FetchGroupInfoOk {
            String groupId;
            long updateTime;
            boolean fullUpdate;  //false表示数据是增量更新
            /**
             * Same HashSet as groupItems, with identity equality, so duplicate uids arriving in
             * different lists are all kept.
             */
            Collection<NotifyMember> members;
            String name;
        }

        /**
         * One member in a group-info fetch. As with NotifyItem, REMOVE entries carry only uid, and
         * memberType, displayName and tag stay at their defaults.
         */
        class NotifyMember {
            String uid;             //用户id
            String displayName;     //用户名
            int memberType;         //字段定义见RelationType
            int changeType;
            String tag;
        }

        class FetchGroupInfoFail {
            int reason;
            String details;
            String groupId;
        }

        class GroupInfoChange {
            String groupId;
        }

        class LeaveOk {
            String groupId;
        }

        class LeaveFail {
            int reason;
            String details;
            String groupId;
        }

        class DissolveOk {
            String groupId;
        }

        class DissolveFail {
            int reason;
            String details;
            String groupId;
        }

        /**
         * Has no fields; a successful member change reports only the code.
         */
        class DealMembersOk {

        }

        class DealMembersFail {
            int reason;
            String details;
        }

        class ChangeGroupPropOk {
            String groupId;
        }

        class ChangeGroupPropFail {
            int reason;
            String details;
            String groupId;
        }

        /**
         * Unlike CallCenter, a null or unparsable payload returns at once, so type stays
         * GROUP_TYPE_NONE whatever the event name is.
         */
        Group(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (dataJson == null) {
                return;
            }
            if ("MtcGroupCreateOkNotification".equals(eventName)) {
                type = GROUP_TYPE_CREATE_OK;
                createOk = new CreateOk();
                createOk.groupId = dataJson.optString("Rid");
                // The created group's name comes from the nested Properties object, not from a
                // top-level DisplayName as in the refresh branches.
                JSONObject groupProperties = dataJson.optJSONObject("Properties");
                createOk.name = groupProperties.optString("Name");
            } else if ("MtcGroupCreateDidFailNotification".equals(eventName)) {
                type = GROUP_TYPE_CREATE_FAIL;
                createFail = new CreateFail();
                createFail.reason = dataJson.optInt("ReasonCode");
                createFail.detail = dataJson.optString("ReasonDetail");
            } else if ("MtcGroupRefreshOkNotification".equals(eventName)) {
                // RidType chooses what the refresh was about. 0 means one group, and its member
                // list is returned; any other value, including an absent key read as 0 only when
                // actually 0, means the list of groups.
                int ridType = dataJson.optInt("RidType");
                //群操作
                if (ridType == 0) {
                    type = GROUP_TYPE_FETCH_GROUP_INFO_OK;
                    fetchGroupInfoOk = new FetchGroupInfoOk();
                    fetchGroupInfoOk.groupId = dataJson.optString("Rid");
                    fetchGroupInfoOk.name = dataJson.optString("DisplayName");
                    fetchGroupInfoOk.updateTime = dataJson.optLong("UpdateTime");
                    // IsPartialUpdate reads false when absent, so fullUpdate defaults to true and
                    // RelationList is used.
                    fetchGroupInfoOk.fullUpdate = !dataJson.optBoolean("IsPartialUpdate");
                    fetchGroupInfoOk.members = new HashSet<>();
                    // A full update lists every member in RelationList and marks each ADD. A
                    // partial one reads three lists instead. Example: IsPartialUpdate true with
                    // two added entries, one updated entry and one removed id gives four members:
                    // two ADD, one UPDATE, and one REMOVE that has only uid set.
                    if (fetchGroupInfoOk.fullUpdate) {
                        JSONArray relationJArray = dataJson.optJSONArray("RelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                member.memberType = relation.optInt("RelationType");
                                member.uid = relation.optString("Rid");
                                member.displayName = relation.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_ADD;
                                member.tag = relation.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                    } else {
                        JSONArray relationJArray = dataJson.optJSONArray("AddedRelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                member.memberType = relation.optInt("RelationType");
                                member.uid = relation.optString("Rid");
                                member.displayName = relation.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_ADD;
                                member.tag = relation.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                        // The same local is reused for the updated list; the added entries are
                        // already in the set, so reassigning it loses nothing.
                        relationJArray = dataJson.optJSONArray("UpdatedRelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyMember member = new NotifyMember();
                                member.memberType = relation.optInt("RelationType");
                                member.uid = relation.optString("Rid");
                                member.displayName = relation.optString("DisplayName");
                                member.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                member.tag = relation.optString("Tag");
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                        // Removed entries are bare id strings, not objects, so they are read with
                        // optString and no other member field is filled.
                        JSONArray removedRelationArray = dataJson.optJSONArray("RemovedRelationList");
                        if (removedRelationArray != null && removedRelationArray.length() > 0) {
                            for (int i = 0; i < removedRelationArray.length(); i++) {
                                NotifyMember member = new NotifyMember();
                                member.uid = removedRelationArray.optString(i);
                                member.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupInfoOk.members.add(member);
                            }
                        }
                    }
                } else {  //获取所有群
                    // Same full-versus-partial split as the member branch above, but each entry
                    // becomes a NotifyItem keyed by groupId instead of a NotifyMember keyed by
                    // uid.
                    type = GROUP_TYPE_FETCH_GROUP_OK;
                    fetchGroupOk = new FetchGroupOk();
                    fetchGroupOk.updateTime = dataJson.optLong("UpdateTime");
                    fetchGroupOk.fullUpdate = !dataJson.optBoolean("IsPartialUpdate");
                    fetchGroupOk.groupItems = new HashSet<>();

                    if (fetchGroupOk.fullUpdate) {
                        JSONArray relationJArray = dataJson.optJSONArray("RelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = relation.optString("Rid");
                                item.name = relation.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_ADD;
                                item.tag = relation.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                    } else {
                        JSONArray relationJArray = dataJson.optJSONArray("AddedRelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = relation.optString("Rid");
                                item.name = relation.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_ADD;
                                item.tag = relation.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                        relationJArray = dataJson.optJSONArray("UpdatedRelationList");
                        if (relationJArray != null && relationJArray.length() > 0) {
                            for (int i = 0; i < relationJArray.length(); i++) {
                                JSONObject relation = relationJArray.optJSONObject(i);
                                NotifyItem item = new NotifyItem();
                                item.groupId = relation.optString("Rid");
                                item.name = relation.optString("DisplayName");
                                item.changeType = GROUP_CHANGE_TYPE_UPDATE;
                                item.tag = relation.optString("Tag");
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                        // As with members, removed groups are plain ids, so only groupId and
                        // changeType are set.
                        JSONArray removedRelationArray = dataJson.optJSONArray("RemovedRelationList");
                        if (removedRelationArray != null && removedRelationArray.length() > 0) {
                            for (int i = 0; i < removedRelationArray.length(); i++) {
                                NotifyItem item = new NotifyItem();
                                item.groupId = removedRelationArray.optString(i);
                                item.changeType = GROUP_CHANGE_TYPE_REMOVE;
                                fetchGroupOk.groupItems.add(item);
                            }
                        }
                    }
                }
            } else if ("MtcGroupRefreshDidFailNotification".equals(eventName)) {
                // Failures are split by RidType in the same way as successes, so a listener can
                // tell a failed member fetch from a failed list fetch.
                int ridType = dataJson.optInt("RidType");
                //群操作
                if (ridType == 0) {
                    type = GROUP_TYPE_FETCH_GROUP_INFO_FAIL;
                    fetchGroupInfoFail = new FetchGroupInfoFail();
                    fetchGroupInfoFail.groupId = dataJson.optString("Rid");
                    fetchGroupInfoFail.reason = dataJson.optInt("ReasonCode");
                    fetchGroupInfoFail.details = dataJson.optString("ReasonDetail");
                } else {
                    type = GROUP_TYPE_FETCH_GROUP_FAIL;
                    fetchGroupFail = new FetchGroupFail();
                    fetchGroupFail.groupId = dataJson.optString("Rid");
                    fetchGroupFail.reason = dataJson.optInt("ReasonCode");
                    fetchGroupFail.details = dataJson.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveOkNotification".equals(eventName)) {
                // Only RidType 0 is handled here. A remove-ok for any other RidType leaves type at
                // GROUP_TYPE_NONE and dissolveOk null.
                int ridType = dataJson.optInt("RidType");
                //群操作
                if (ridType == 0) {
                    type = GROUP_TYPE_DISSOLVE_OK;
                    dissolveOk = new DissolveOk();
                    dissolveOk.groupId = dataJson.optString("Rid");
                }
            } else if ("MtcGroupRemoveDidFailNotification".equals(eventName)) {
                // Same RidType filter as the success case: other values produce no result and keep
                // GROUP_TYPE_NONE.
                int ridType = dataJson.optInt("RidType");
                //群操作
                if (ridType == 0) {
                    type = GROUP_TYPE_DISSOLVE_FAIL;
                    dissolveFail = new DissolveFail();
                    dissolveFail.groupId = dataJson.optString("Rid");
                    dissolveFail.reason = dataJson.optInt("ReasonCode");
                    dissolveFail.details = dataJson.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveRelationOkNotification".equals(eventName)) {
                // Leave results are not filtered by RidType, unlike the dissolve branches above.
                type = GROUP_TYPE_LEAVE_OK;
                leaveOk = new LeaveOk();
                leaveOk.groupId = dataJson.optString("Rid");
            } else if ("MtcGroupRemoveRelationDidFailNotification".equals(eventName)) {
                type = GROUP_TYPE_LEAVE_FAIL;
                leaveFail = new LeaveFail();
                leaveFail.groupId = dataJson.optString("Rid");
                leaveFail.reason = dataJson.optInt("ReasonCode");
                leaveFail.details = dataJson.optString("ReasonDetail");
            } else if ("MtcGroupChangedNotification".equals(eventName)) {
                // A change with RidType 0 names the changed group; any other value produces a
                // GroupListChange that carries no data.
                int ridType = dataJson.optInt("RidType");
                //群操作
                if (ridType == 0) {
                    type = GROUP_TYPE_GROUP_INFO_CHANGE;
                    groupInfoChange = new GroupInfoChange();
                    groupInfoChange.groupId = dataJson.optString("Rid");
                } else {
                    type = GROUP_TYPE_GROUP_LIST_CHANGE;
                    groupListChange = new GroupListChange();
                }
            } else if ("MtcGroupSetRelationsOkNotification".equals(eventName)) {
                type = GROUP_TYPE_DEAL_MEMBERS_OK;
                dealMembersOk = new DealMembersOk();
            } else if ("MtcGroupSetRelationsDidFailNotification".equals(eventName)) {
                type = GROUP_TYPE_DEAL_MEMBERS_FAIL;
                dealMembersFail = new DealMembersFail();
                dealMembersFail.reason = dataJson.optInt("ReasonCode");
                dealMembersFail.details = dataJson.optString("ReasonDetail");
            } else if ("MtcGroupSetPropertiesOkNotification".equals(eventName)) {
                type = GROUP_TYPE_CHANGE_GROUP_PROP_OK;
                changeGroupPropOk = new ChangeGroupPropOk();
                changeGroupPropOk.groupId = dataJson.optString("Rid");
            } else if ("MtcGroupSetPropertiesDidFailNotification".equals(eventName)) {
                type = GROUP_TYPE_CHANGE_GROUP_PROP_FAIL;
                changeGroupPropFail = new ChangeGroupPropFail();
                changeGroupPropFail.groupId = dataJson.optString("Rid");
                changeGroupPropFail.reason = dataJson.optInt("ReasonCode");
                changeGroupPropFail.details = dataJson.optString("ReasonDetail");
            }
        }

        /**
         * Result slots for Group; at most one is assigned per notification, matching type.
         */
        CreateOk createOk;
        CreateFail createFail;
        FetchGroupOk fetchGroupOk;
        FetchGroupFail fetchGroupFail;
        GroupListChange groupListChange;
        FetchGroupInfoOk fetchGroupInfoOk;
        FetchGroupInfoFail fetchGroupInfoFail;
        GroupInfoChange groupInfoChange;
        LeaveOk leaveOk;
        LeaveFail leaveFail;
        DissolveOk dissolveOk;
        DissolveFail dissolveFail;
        DealMembersOk dealMembersOk;
        DealMembersFail dealMembersFail;
        ChangeGroupPropOk changeGroupPropOk;
        ChangeGroupPropFail changeGroupPropFail;

    }

    /**
     * Account result codes. Their numbers do not follow the order in which the constructor tests
     * them; the query-account codes come last, at 17 and 18.
     */
    public static final int ACCOUNT_NONE = 0;
    public static final int ACCOUNT_QUERY_USER_STATUS_OK = 1;
    public static final int ACCOUNT_QUERY_USER_STATUS_FAIL = 2;
    public static final int ACCOUNT_REQUEST_AUTHCODE_SUCCESS = 3;
    public static final int ACCOUNT_REQUEST_AUTHCODE_FAIL = 4;
    public static final int REGISTER_ACCOUNT_SUCCESS = 5;
    public static final int REGISTER_ACCOUNT_FAIL = 6;
    public static final int RESET_PASSWORD_SUCCESS = 7;
    public static final int RESET_PASSWORD_FAIL = 8;
    public static final int CHANGE_PASSWORD_SUCCESS = 9;
    public static final int CHANGE_PASSWORD_FAIL = 10;
    public static final int FETCH_PASSWORD_SUCCESS = 11;
    public static final int FETCH_PASSWORD_FAIL = 12;
    public static final int SET_USER_PROPERTY_SUCCESS = 13;
    public static final int SET_USER_PROPERTY_FAIL = 14;
    public static final int GET_USER_PROPERTY_SUCCESS = 15;
    public static final int GET_USER_PROPERTY_FAIL = 16;
    public static final int QUERY_ACCOUNT_SUCCESS = 17;
    public static final int QUERY_ACCOUNT_FAIL = 18;

    @Retention(RetentionPolicy.SOURCE)
    @interface AccountType {
    }

    /**
     * Set only for names starting with TAG_BUDDY or TAG_CREATE.
     */
    public Account accountNotify;

    /**
     * Parses buddy-status and account notifications. Failures that carry a reason fill the shared
     * reason field, and only status query, password fetch and property get fill a dedicated
     * holder.
     */
    public class Account implements MtcBuddyConstants {

        int type = ACCOUNT_NONE;

        public QueryUserStatus queryUserStatus;
        public FetchPasswordSuccess fetchPasswordSuccess;
        public GetPropertySuccess getPropertySuccess;
        public Reason reason;

        public class QueryUserStatus {

            public List<QueryUserStatusItem> resultList = new ArrayList<>();
        }

        public class QueryUserStatusItem {

            public String userId;
            public int status;

            /**
             * Converts UserUri to a user id through the engine singleton, so the engine must exist
             * when a status result is parsed. A missing Status reads as 0.
             */
            public QueryUserStatusItem(JSONObject json) {
                userId = MtcEngine.getInstance().userUriToUserId(json.optString("UserUri"));
                this.status = json.optInt("Status");
            }
        }

        public class FetchPasswordSuccess {

            public String password;
        }

        public class GetPropertySuccess {

            public String key;
            public String value;
        }

        public class Reason {

            public int reasonCode;
        }

        /**
         * eventName is compared by calling equals on it, so it must not be null; create only
         * passes names it has already tested by prefix.
         */
        public Account(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This payload is a top-level JSON array, so the JSONObject parse above fails, logs
            // the exception and leaves dataJson null. The branch therefore parses the raw text
            // again as an array and builds one item per entry.
            if (eventName.equals("MtcBuddyQueryUsersStatusOkNotification")) {
                type = ACCOUNT_QUERY_USER_STATUS_OK;
                try {
                    queryUserStatus = new QueryUserStatus();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QueryUserStatusItem item = new QueryUserStatusItem(jsonArray.optJSONObject(i));
                        queryUserStatus.resultList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (eventName.equals("MtcBuddyQueryUsersStatusDidFailNotification")) {
                type = ACCOUNT_QUERY_USER_STATUS_FAIL;
            } else if (eventName.equals("MtcUeQueryAccountOkNotification")) {
                // The query-account success also fills a reason code, read from the same key as
                // the failure branches, so listeners read reason for this success as well.
                type = QUERY_ACCOUNT_SUCCESS;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeQueryAccountDidFailNotification")) {
                type = QUERY_ACCOUNT_FAIL;
            } else if (eventName.equals("MtcUeRequestAuthCodeOkNotification")) {
                type = ACCOUNT_REQUEST_AUTHCODE_SUCCESS;
            } else if (eventName.equals("MtcUeRequestAuthCodeDidFailNotification")) {
                type = ACCOUNT_REQUEST_AUTHCODE_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeCreateOkNotification")) {
                type = REGISTER_ACCOUNT_SUCCESS;
            } else if (eventName.equals("MtcUeCreateDidFailNotification")) {
                type = REGISTER_ACCOUNT_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeResetPasswordOkNotification")) {
                type = RESET_PASSWORD_SUCCESS;
            } else if (eventName.equals("MtcUeResetPasswordDidFailNotification")) {
                type = RESET_PASSWORD_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeChangePasswordOkNotification")) {
                type = CHANGE_PASSWORD_SUCCESS;
            } else if (eventName.equals("MtcUeChangePasswordDidFailNotification")) {
                type = CHANGE_PASSWORD_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeFetchPasswordOkNotification")) {
                // This success and the property get are the only ones with payload data; the other
                // successes report just the code.
                type = FETCH_PASSWORD_SUCCESS;
                fetchPasswordSuccess = new FetchPasswordSuccess();
                fetchPasswordSuccess.password = dataJson.optString("MtcUePasswordKey");
            } else if (eventName.equals("MtcUeFetchPasswordDidFailNotification")) {
                type = FETCH_PASSWORD_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeSetPropertyOkNotification")) {
                type = SET_USER_PROPERTY_SUCCESS;
            } else if (eventName.equals("MtcUeSetPropertyDidFailNotification")) {
                type = SET_USER_PROPERTY_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            } else if (eventName.equals("MtcUeGetPropertyOkNotification")) {
                type = GET_USER_PROPERTY_SUCCESS;
                getPropertySuccess = new GetPropertySuccess();
                // Name and value are both kept as text, whatever their form in the payload.
                getPropertySuccess.key = dataJson.optString("MtcUePropertyNameKey");
                getPropertySuccess.value = dataJson.optString("MtcUePropertyValueKey");
            } else if (eventName.equals("MtcUeGetPropertyDidFailNotification")) {
                type = GET_USER_PROPERTY_FAIL;
                reason = new Reason();
                reason.reasonCode = dataJson.optInt("MtcUeReasonKey");
            }
        }
    }

    /**
     * Login-state codes for Cli.type. DID_LOGOUT and LOGOUTED come from two separate
     * notifications, and each fills its own holder with a status code.
     */
    public static final int CLI_NONE = 0;
    public static final int CLI_LOGIN_OK = 1;
    public static final int CLI_LOGIN_FAIL = 2;
    public static final int CLI_DID_LOGOUT = 3;
    public static final int CLI_LOGOUTED = 4;
    public static final int CLI_RECONNECTING = 5;
    public static final int CLI_RECONNECT_OK = 6;

    @Retention(RetentionPolicy.SOURCE)
    @interface CliType {
    }

    /**
     * Set only for names starting with TAG_CLI.
     */
    public Cli cliNotify;

    public class Cli implements MtcCliConstants {

        public int type = CLI_NONE;

        public LoginOk loginOk;
        public LoginFail loginFail;
        public DidLogout didLogout;
        public Logouted logouted;

        public class LoginOk {

            public String uid;
        }

        public class LoginFail {

            public int statusCode;
        }

        public class DidLogout {

            public int statusCode;
        }

        public class Logouted {

            public int statusCode;
        }

        /**
         * Leaves type at CLI_NONE and every holder null; create never calls it.
         */
        public Cli() {

        }

        /**
         * The login-fail and both logout events read dataJson directly, so their payload must be a
         * JSON object. Login-ok and the reconnect events use no payload at all.
         */
        public Cli(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (eventName.equals("MtcCliServerLoginOkNotification")) {
                type = CLI_LOGIN_OK;
                loginOk = new LoginOk();
                // The uid does not come from the payload; it is read from the engine at parse
                // time, so it reflects whatever user the engine holds at that moment.
                loginOk.uid = MtcUe.Mtc_UeGetUid();
            } else if (eventName.equals("MtcCliServerLoginDidFailNotification")) {
                type = CLI_LOGIN_FAIL;
                loginFail = new LoginFail();
                loginFail.statusCode = dataJson.optInt("MtcCliStatusCodeKey");
            } else if (eventName.equals("MtcCliServerDidLogoutNotification")) {
                type = CLI_DID_LOGOUT;
                didLogout = new DidLogout();
                didLogout.statusCode = dataJson.optInt("MtcCliStatusCodeKey");
            } else if (eventName.equals("MtcCliServerLogoutedNotification")) {
                type = CLI_LOGOUTED;
                logouted = new Logouted();
                logouted.statusCode = dataJson.optInt("MtcCliStatusCodeKey");
            } else if (eventName.equals("MtcCliReconnectingNotification")) {
                type = CLI_RECONNECTING;
            } else if (eventName.equals("MtcCliReconnectOkNotification")) {
                type = CLI_RECONNECT_OK;
            }
        }
    }

    /**
     * Codes for Conf.type. Some event kinds share one result holder, for example both
     * cancel-reservation outcomes fill stop, so type is needed to tell them apart.
     */
    public static final int CONF_NONE = 0;
    public static final int CONF_JOIN_OK = 1;
    public static final int CONF_JOIN_FAIL = 2;
    public static final int CONF_LEAVE = 3;
    public static final int CONF_QUERY_OK = 4;
    public static final int CONF_QUERY_FAIL = 5;
    public static final int CONF_ADD_PARTICIPANT = 6;
    public static final int CONF_REMOVE_PARTICIPANT = 7;
    public static final int CONF_PARTICIPANT_CNANGED = 8;
    public static final int CONF_VOLUME_CHANGED = 9;
    public static final int CONF_ERROR_EVENT = 10;
    public static final int CONF_PROP_CNANGED = 11;
    public static final int CONF_MESSAGE_RECEIVED = 12;
    public static final int CONF_SIP_INVITE_OK = 13;
    public static final int CONF_SIP_INVITE_FAIL = 14;
    public static final int CONF_CANCEL_RESERVATION_Ok = 15;
    public static final int CONF_CANCEL_RESERVATION_FAIL = 16;
    public static final int CONF_NETWORK_STATUSES_CHANGED = 17;
    public static final int CONF_INVITE_RECEIVED = 18;
    public static final int CONF_INVITE_CANCEL = 19;

    @Retention(RetentionPolicy.SOURCE)
    @interface ConfType {
    }

    /**
     * Set only for names starting with TAG_CONF that do not also start with TAG_CONF2.
     */
    public Conf confNotify;

    /**
     * Parses notifications of the first conference API family. Only the fields for the matched
     * event are set, and a JSON error partway through leaves type already set with its result
     * object only partly filled.
     */
    public class Conf implements MtcConfConstants, MtcSgwConstants {

        public int type = CONF_NONE;

        public QueryOk queryOk;
        public QueryFail queryFail;
        public JoinOk joinOk;
        public JoinFail joinFail;
        public AddParticipant addParticipant;
        public Leave leave;
        public Stop stop;
        public RemoveParticipant removeParticipant;
        public ParticipantChanged participantChanged;
        public VolumeChanged volumeChanged;
        public ErrorEvent errorEvent;
        public PropChange propChange;
        public InviteReceived inviteReceived;
        public NetStatus netStatus;
        public MessageReceived messageReceived;

        /**
         * For text events, fromUserId is set and type is the literal text marker. For data and
         * bypass-data events the sender stays null and type comes from the payload.
         */
        public class MessageReceived {
            public int confId;
            public int number;
            public String fromUserId;
            public String content;
            public String type;
        }

        /**
         * One participant's network state. isUpstream is copied from MtcConfIsUpstreamKey and is
         * false when the key is absent.
         */
        public class PartpNetStatus {

            public String userId;
            public int status;
            public boolean isUpstream;
        }

        public class NetStatus {

            public int confId;
            public int number;
            public List<PartpNetStatus> partpNetStatusList;
        }

        /**
         * inviter.displayName and serialNumber come from the first entry of the participant list,
         * so they stay null when that list is empty.
         */
        public class InviteReceived {

            public Partp inviter;
            public String confUri;
            public String serialNumber;
        }

        /**
         * customProperty is filled from MtcConfDataKey only when that value is itself JSON object
         * text; otherwise it stays empty.
         */
        public class PropChange {

            public int confId;
            public int number;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenRenderId;
            public Map<String, String> customProperty = new HashMap<>();
        }

        public class ErrorEvent {

            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class VolumeChanged {

            public int confId;
            public int number;
            /**
             * Keyed by user id, not URI; the volume branch converts each URI before inserting it.
             */
            public Map<String, Integer> mapVolume;
        }

        public class ParticipantChanged {

            public int confId;
            public int number;
            public String uri;
            public String userId;
            public String displayName;
            public int state;
            public int role;
        }

        public class RemoveParticipant {

            public int confId;
            public int number;
            public Partp partp;
        }

        public class AddParticipant {

            public int confId;
            public int number;
            public Partp partp;
        }

        /**
         * Holder shared by both cancel-reservation outcomes; reason and reasonDescription are
         * filled only on failure.
         */
        public class Stop {

            public int number;
            public int reason;
            public String reasonDescription;
        }

        public class Leave {

            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class JoinFail {

            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        /**
         * A participant. displayName falls back to userId whenever the engine reports the URI
         * itself as the name.
         */
        public class Partp {

            public String uri;
            public String userId;
            public String screenRenderId;
            public String displayName;
            public int state;
            public int role;
        }

        public class Region {

            public int rid;
            public String name;
            public String desc;
        }

        /**
         * data keeps MtcConfDataKey as raw text, while customProperty holds the same text parsed
         * into key/value pairs when it is a JSON object.
         */
        public class JoinOk {

            public int confId;
            public String confUri;
            public int number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public Region region;
            public String title;
            public String screenUserUri;   // 主屏幕显示的用户id
            public String screenUserId;
            public String screenRenderId;
            public List<Partp> partps;
            public String data;
            public String deliveryUri;
            public Map<String, String> customProperty = new HashMap<>();
        }

        /**
         * mMembers holds user ids converted from the member URIs, in payload order.
         */
        public class QueryOk {

            public int number;
            public int capacity;
            public String title;
            public boolean video;
            public Region region;
            public int clientCount;
            public List<String> mMembers = new ArrayList<>();
        }

        public class QueryFail {

            public int reason;
            public String detailReason;
        }

        /**
         * A null or empty payload is replaced by an empty JSON object, so the opt reads return
         * their defaults instead of failing. Only malformed text reaches the outer catch before
         * any branch runs, which leaves type at CONF_NONE.
         */
        public Conf(String eventName, String data) {
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);

                if (TextUtils.equals(eventName, "MtcConfQueryOkNotification")) {
                    type = CONF_QUERY_OK;
                    queryOk = new QueryOk();
                    queryOk.number = dataJson.optInt("MtcConfNumberKey");
                    queryOk.capacity = dataJson.optInt("MtcConfCapacityKey");
                    queryOk.title = dataJson.optString("MtcConfTitleKey");
                    queryOk.video = dataJson.optBoolean("MtcConfIsVideoKey");
                    queryOk.region = new Region();
                    queryOk.region.rid = dataJson.optInt("MtcRegionIdKey");
                    queryOk.region.name = dataJson.optString("MtcRegionNameKey");
                    queryOk.region.desc = dataJson.optString("MtcRegionDescKey");
                    queryOk.clientCount = dataJson.optInt("MtcConfClientCountKey");
                    // getJSONArray, unlike the opt reads, throws when the member list is missing.
                    // The outer catch then logs it, and the result keeps type CONF_QUERY_OK with
                    // its scalar fields already set and mMembers empty.
                    JSONArray members = dataJson.getJSONArray("MtcConfMemberListKey");
                    for (int i = 0; i < members.length(); ++i) {
                        queryOk.mMembers.add(MtcEngine.getInstance().userUriToUserId(members.getString(i)));
                    }
                } else if (TextUtils.equals(eventName, "MtcConfQueryDidFailNotification")) {
                    type = CONF_QUERY_FAIL;
                    queryFail = new QueryFail();
                    queryFail.reason = dataJson.optInt("MtcConfReasonKey");
                    queryFail.detailReason = dataJson.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConfJoinOkNotification")) {
                    type = CONF_JOIN_OK;
                    joinOk = new JoinOk();
                    joinOk.confUri = dataJson.optString("MtcConfUriKey");
                    joinOk.confId = dataJson.optInt("MtcConfIdKey");
                    joinOk.number = dataJson.optInt("MtcConfNumberKey");
                    joinOk.viewMode = dataJson.optInt("MtcConfViewModeKey");
                    joinOk.qualityGrade = dataJson.optInt("MtcConfQualityGradeKey");
                    joinOk.videoSquare = dataJson.optBoolean("MtcConfVideoSquareKey");
                    joinOk.title = dataJson.optString("MtcConfTitleKey");
                    joinOk.screenUserUri = dataJson.optString("MtcConfScreenUserKey");
                    // The render id is looked up only when a screen user is named. It is a
                    // conference property read from the engine by confId, not from the payload.
                    if (!TextUtils.isEmpty(joinOk.screenUserUri)) {
                        joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(joinOk.screenUserUri);
                        joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
                    }
                    joinOk.region = new Region();
                    joinOk.region.rid = dataJson.optInt("MtcRegionIdKey");
                    joinOk.region.name = dataJson.optString("MtcRegionNameKey");
                    joinOk.region.desc = dataJson.optString("MtcRegionDescKey");
                    joinOk.data = dataJson.optString("MtcConfDataKey");
                    joinOk.partps = new ArrayList<>();
                    // DeliveryURI is also an engine property of the conference, read by confId.
                    joinOk.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOk.confId, "DeliveryURI");
                    // A missing participant list throws into the outer catch, which also skips the
                    // custom-property parse below while type stays CONF_JOIN_OK.
                    JSONArray jsonArray = dataJson.getJSONArray("MtcConfPartpLstKey");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Partp partp = new Partp();
                        partp.uri = json.optString("MtcConfUserUriKey");
                        partp.userId = MtcEngine.getInstance().userUriToUserId(partp.uri);
                        partp.displayName = json.optString("MtcConfDisplayNameKey");
                        partp.state = json.optInt("MtcConfStateKey");
                        partp.role = json.optInt("MtcConfRoleKey");
                        // When the engine gives the URI as the display name, the user id is shown
                        // instead. Example: a participant whose displayName equals its uri ends up
                        // with displayName equal to userId, while a distinct name is kept as it
                        // is.
                        if (TextUtils.equals(partp.displayName, partp.uri)) {
                            partp.displayName = partp.userId;
                        }
                        joinOk.partps.add(partp);
                    }

                    // The inner try keeps this step optional. MtcConfDataKey may be absent or not
                    // a JSON object, and a JSONException is then ignored, leaving customProperty
                    // empty without affecting the rest of the join result. Each value is cast to
                    // String.
                    try {
                        String dataStr = dataJson.getString("MtcConfDataKey");
                        JSONObject dataJson2 = new JSONObject(dataStr);
                        Iterator<String> keys = dataJson2.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            joinOk.customProperty.put(key, (String) dataJson2.get(key));
                        }
                    } catch (JSONException ignored) {

                    }
                } else if (TextUtils.equals(eventName, "MtcConfJoinDidFailNotification")) {
                    type = CONF_JOIN_FAIL;
                    joinFail = new JoinFail();
                    joinFail.confId = dataJson.optInt("MtcConfIdKey");
                    joinFail.number = dataJson.optInt("MtcConfNumberKey");
                    joinFail.event = dataJson.optInt("MtcConfEventKey");
                    joinFail.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConfJoinedNotification")) {
                    // A remote participant joining maps to CONF_ADD_PARTICIPANT. Its fields sit at
                    // the top level of the payload rather than in a list.
                    type = CONF_ADD_PARTICIPANT;
                    addParticipant = new AddParticipant();
                    addParticipant.partp = new Partp();
                    addParticipant.confId = dataJson.optInt("MtcConfIdKey");
                    addParticipant.number = dataJson.optInt("MtcConfNumberKey");
                    addParticipant.partp.uri = dataJson.optString("MtcConfUserUriKey");
                    addParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(addParticipant.partp.uri);
                    addParticipant.partp.displayName = dataJson.optString("MtcConfDisplayNameKey");
                    addParticipant.partp.state = dataJson.optInt("MtcConfStateKey");
                    addParticipant.partp.role = dataJson.optInt("MtcConfRoleKey");
                    if (TextUtils.equals(addParticipant.partp.displayName, addParticipant.partp.uri)) {
                        addParticipant.partp.displayName = addParticipant.partp.userId;
                    }
                } else if (TextUtils.equals(eventName, "MtcConfDidLeaveNotification")) {
                    type = CONF_LEAVE;
                    leave = new Leave();
                    leave.confId = dataJson.optInt("MtcConfIdKey");
                    leave.number = dataJson.optInt("MtcConfNumberKey");
                    leave.event = dataJson.optInt("MtcConfEventKey");
                    leave.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConfCancelReservationOkNotification")) {
                    // Both cancel-reservation outcomes reuse the Stop holder; only the failure
                    // fills reason and its description.
                    type = CONF_CANCEL_RESERVATION_Ok;
                    stop = new Stop();
                    stop.number = dataJson.optInt("MtcConfNumberKey");
                } else if (TextUtils.equals(eventName, "MtcConfCancelReservationDidFailNotification")) {
                    type = CONF_CANCEL_RESERVATION_FAIL;
                    stop = new Stop();
                    stop.number = dataJson.optInt("MtcConfNumberKey");
                    stop.reason = dataJson.optInt("MtcConfReasonKey");
                    stop.reasonDescription = dataJson.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConfLeavedNotification")) {
                    // A participant leaving fills only uri and userId; state, role and displayName
                    // stay at their defaults.
                    type = CONF_REMOVE_PARTICIPANT;
                    removeParticipant = new RemoveParticipant();
                    removeParticipant.partp = new Partp();
                    removeParticipant.confId = dataJson.optInt("MtcConfIdKey");
                    removeParticipant.number = dataJson.optInt("MtcConfNumberKey");
                    removeParticipant.partp.uri = dataJson.optString("MtcConfUserUriKey");
                    removeParticipant.partp.userId = MtcEngine.getInstance().userUriToUserId(removeParticipant.partp.uri);
                } else if (TextUtils.equals(eventName, "MtcConfParticipantChangedNotification")) {
                    type = CONF_PARTICIPANT_CNANGED;
                    participantChanged = new ParticipantChanged();
                    participantChanged.confId = dataJson.optInt("MtcConfIdKey");
                    participantChanged.number = dataJson.optInt("MtcConfNumberKey");
                    participantChanged.uri = dataJson.optString("MtcConfUserUriKey");
                    participantChanged.userId = MtcEngine.getInstance().userUriToUserId(participantChanged.uri);
                    participantChanged.displayName = dataJson.optString("MtcConfDisplayNameKey");
                    participantChanged.state = dataJson.optInt("MtcConfStateKey");
                    participantChanged.role = dataJson.optInt("MtcConfRoleKey");
                    // Same display-name fallback as for join results.
                    if (TextUtils.equals(participantChanged.displayName, participantChanged.uri)) {
                        participantChanged.displayName = participantChanged.userId;
                    }
                } else if (TextUtils.equals(eventName, "MtcConfVolumeChangedNotification")) {
                    type = CONF_VOLUME_CHANGED;
                    volumeChanged = new VolumeChanged();
                    volumeChanged.confId = dataJson.optInt("MtcConfIdKey");
                    volumeChanged.number = dataJson.optInt("MtcConfNumberKey");
                    volumeChanged.mapVolume = new HashMap<>();
                    JSONArray jsonArray = dataJson.optJSONArray("MtcConfPartpVolumeLstKey");
                    // Keys are user ids converted from each entry's URI. Two entries for the same
                    // user keep the later volume, because put overwrites.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(json.optString("MtcConfUserUriKey")), json.optInt("MtcConfVolumeKey"));
                    }
                } else if (TextUtils.equals(eventName, "MtcConfErrorNotification")) {
                    type = CONF_ERROR_EVENT;
                    errorEvent = new ErrorEvent();
                    errorEvent.confId = dataJson.optInt("MtcConfIdKey");
                    errorEvent.number = dataJson.optInt("MtcConfNumberKey");
                    errorEvent.event = dataJson.optInt("MtcConfEventKey");
                    errorEvent.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConfPropertyChangedNotfication")) {
                    type = CONF_PROP_CNANGED;
                    propChange = new PropChange();
                    propChange.confId = dataJson.optInt("MtcConfIdKey");
                    propChange.number = dataJson.optInt("MtcConfNumberKey");
                    propChange.title = dataJson.optString("MtcConfTitleKey");

                    propChange.screenUserUri = dataJson.optString("MtcConfScreenUserKey");
                    // As on join, the screen render id is fetched from the engine only when a
                    // screen user is named.
                    if (!TextUtils.isEmpty(propChange.screenUserUri)) {
                        propChange.screenUserId = MtcEngine.getInstance().userUriToUserId(propChange.screenUserUri);
                        propChange.screenRenderId = MtcConf.Mtc_ConfGetProp(propChange.confId, "ScreenURI");
                    }
                    // Same optional custom-property parse as in the join branch; a failure leaves
                    // customProperty empty.
                    try {
                        String dataStr = dataJson.getString("MtcConfDataKey");
                        JSONObject dataJson2 = new JSONObject(dataStr);
                        Iterator<String> keys = dataJson2.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            propChange.customProperty.put(key, (String) dataJson2.get(key));
                        }
                    } catch (JSONException ignored) {

                    }
                } else if (TextUtils.equals(eventName, "MtcConfDataReceivedNotification") ||
                        TextUtils.equals(eventName, "MtcConfBypassDataReceivedNotification") ||
                        TextUtils.equals(eventName, "MtcConfTextReceivedNotification")) {
                    // Three event names share one result. Text events name the sender and carry
                    // MtcConfTextKey; data and bypass-data events carry a type and a content but
                    // no sender.
                    type = CONF_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.confId = dataJson.optInt("MtcConfIdKey");

                    if (TextUtils.equals(eventName, "MtcConfTextReceivedNotification")) {
                        messageReceived.type = "text";
                        messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(dataJson.optString("MtcConfUserUriKey"));
                        messageReceived.content = dataJson.optString("MtcConfTextKey");
                    } else {
                        messageReceived.type = dataJson.optString("MtcConfDataTypeKey");
                        messageReceived.content = dataJson.optString("MtcConfDataContentKey");
                    }
                } else if ("MtcConfInviteReceivedNotification".equals(eventName)) {
                    type = CONF_INVITE_RECEIVED;
                    inviteReceived = new InviteReceived();
                    inviteReceived.confUri = dataJson.optString("MtcConfUriKey");
                    Partp inviter = new Partp();
                    inviter.uri = dataJson.optString("MtcConfUserUriKey");
                    inviter.userId = MtcEngine.getInstance().userUriToUserId(inviter.uri);
                    inviteReceived.inviter = inviter;
                    JSONArray partpArray = dataJson.getJSONArray("MtcConfPartpLstKey");
                    // Only the first participant entry is consulted, for the inviter's display
                    // name and the CustomSerial value.
                    if (partpArray.length() > 0) {
                        JSONObject partpJson = partpArray.getJSONObject(0);
                        inviter.displayName = partpJson.optString("MtcConfDisplayNameKey");
                        if (TextUtils.equals(inviter.displayName, inviter.uri)) {
                            inviter.displayName = inviter.userId;
                        }
                        inviteReceived.serialNumber = partpJson.optString("CustomSerial");
                    }
                } else if ("MtcConfCancelReceivedNotification".equals(eventName)) {
                    // The cancel carries no data; only the code is set.
                    type = CONF_INVITE_CANCEL;
                } else if (TextUtils.equals(eventName, "MtcConfNetworkStatusChangedNotification")) {
                    type = CONF_NETWORK_STATUSES_CHANGED;
                    netStatus = new NetStatus();
                    netStatus.partpNetStatusList = new ArrayList<>();
                    netStatus.confId = dataJson.optInt("MtcConfIdKey");
                    netStatus.number = dataJson.optInt("MtcConfNumberKey");
                    // A missing status list throws into the outer catch, leaving
                    // partpNetStatusList empty under type CONF_NETWORK_STATUSES_CHANGED.
                    JSONArray jsonArray = dataJson.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        PartpNetStatus partpNetStatus = new PartpNetStatus();
                        partpNetStatus.userId = MtcEngine.getInstance().userUriToUserId(json.optString("MtcConfUserUriKey"));
                        partpNetStatus.status = json.optInt("MtcConfNetworkStatusKey");
                        partpNetStatus.isUpstream = json.optBoolean("MtcConfIsUpstreamKey");
                        netStatus.partpNetStatusList.add(partpNetStatus);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Codes for Message.type. Only the received-message code comes with decoded content.
     */
    public static final int MESSAGE_NONE = 0;
    public static final int MESSAGE_SEND_OK = 1;
    public static final int MESSAGE_SEND_FAIL = 2;
    public static final int MESSAGE_RECV_MESSAGE = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface MessageType {
    }

    public Message messageNotify;

    /**
     * Parses instant-message notifications. Send results carry no data, so only a received message
     * is decoded field by field.
     */
    public class Message implements MtcImConstants {

        public int type = MESSAGE_NONE;

        public SendOk sendOk;
        public SendFail sendFail;
        public Recv recvMessage;

        public class SendOk {

        }

        public class SendFail {


        }

        /**
         * time and messageId are read with optLong and are 0 when absent. groupId is null unless
         * category is 2.
         */
        public class Recv {

            public String userId;
            public String displayName;
            public String messageContent;
            public String messageInfo;
            public String messageType;
            public String messageLabel;
            public long time;
            public int category;
            public String groupId;
            public long messageId;
        }

        public Message(String eventName, String data) {
            JSONObject dataJson = null;
            try {
                // Same empty-payload substitution as in Conf, so send results parse even when no
                // payload is given.
                dataJson = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);

                if (TextUtils.equals(eventName, "MtcImSendInfoOkNotification")) {
                    type = MESSAGE_SEND_OK;
                    sendOk = new SendOk();
                } else if (TextUtils.equals(eventName, "MtcImSendInfoDidFailNotification")) {
                    type = MESSAGE_SEND_FAIL;
                    sendFail = new SendFail();
                } else if (TextUtils.equals(eventName, "MtcImInfoDidReceiveNotification")) {
                    type = MESSAGE_RECV_MESSAGE;
                    recvMessage = new Recv();
                    recvMessage.userId = MtcEngine.getInstance().userUriToUserId(dataJson.optString("MtcImUserUriKey"));
                    recvMessage.messageContent = dataJson.optString("MtcImInfoContentKey");
                    recvMessage.time = dataJson.optLong("MtcImTimeKey");
                    recvMessage.displayName = dataJson.optString("MtcImDisplayNameKey");
                    recvMessage.messageType = dataJson.optString("MtcImInfoTypeKey");
                    recvMessage.messageInfo = dataJson.optString("MtcImUserDataKey");
                    recvMessage.category = dataJson.optInt("MtcImCategoryKey");
                    // category 2 carries the group id in the label
                    recvMessage.groupId = (recvMessage.category == 2) ? dataJson.optString("MtcImLabelKey") : null;
                    // messageLabel always keeps the raw label. For category 2 it therefore equals
                    // groupId, and for other categories the label is still available while groupId
                    // is null.
                    recvMessage.messageLabel = dataJson.optString("MtcImLabelKey");
                    recvMessage.messageId = dataJson.optLong("MtcImMsgIdKey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Storage codes. Upload and download progress share STORAGE_PROGRESS, so type alone does not
     * tell a listener the direction of the transfer.
     */
    static final int STORAGE_NONE = 0;
    public static final int STORAGE_PROGRESS = 1;

    public static final int STORAGE_SEND_OK = 2;
    public static final int STORAGE_SEND_FAIL = 3;

    public static final int STORAGE_RECV_OK = 4;
    public static final int STORAGE_RECV_FAIL = 5;

    @Retention(RetentionPolicy.SOURCE)
    @interface StorageType {
    }

    public Storage storageNotify;

    /**
     * Parses the second file-service family. A progress event fills storageProgress, and each
     * outcome fills its own holder.
     */
    public class Storage implements MtcFs2Constants, MtcFsConstants {

        public int type = STORAGE_NONE;

        public Progress storageProgress;

        public SendOk sendOk;
        public SendFail sendFail;

        public RecvOk recvOk;
        public RecvFail recvFail;


        public class Progress {

            public int progress;
        }

        public class SendOk {

            public String uri;
        }

        public class SendFail {

            public int statusCode;
        }

        /**
         * Has no fields; a finished download reports only the code.
         */
        public class RecvOk {

        }

        public class RecvFail {

            public int statusCode;
        }


        /**
         * Null or empty data is replaced by an empty object, as in Conf; malformed text is logged
         * and leaves type at STORAGE_NONE.
         */
        public Storage(String eventName, String data) {
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);

                if (TextUtils.equals(eventName, "MtcFs2UploadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    // Progress is copied as an int from the payload; a missing key reads as 0.
                    storageProgress.progress = dataJson.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(eventName, "MtcFs2UploadOkNotification")) {
                    type = STORAGE_SEND_OK;
                    sendOk = new SendOk();
                    sendOk.uri = dataJson.optString("MtcFsLinkUriKey");
                } else if (TextUtils.equals(eventName, "MtcFs2UploadDidFailNotification")) {
                    type = STORAGE_SEND_FAIL;
                    sendFail = new SendFail();
                    sendFail.statusCode = dataJson.optInt("MtcFsStatusCodeKey");
                }

                // This second if chain does not depend on the upload chain above. Because the
                // names differ, at most one branch of the two chains runs for any event. Example:
                // MtcFs2DownloadOkNotification passes the upload chain untouched and sets
                // STORAGE_RECV_OK here.
                if (TextUtils.equals(eventName, "MtcFs2DownloadProgressNotification")) {
                    type = STORAGE_PROGRESS;
                    storageProgress = new Progress();
                    storageProgress.progress = dataJson.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(eventName, "MtcFs2DownloadOkNotification")) {
                    type = STORAGE_RECV_OK;
                    recvOk = new RecvOk();
                } else if (TextUtils.equals(eventName, "MtcFs2DownloadDidFailNotification")) {
                    type = STORAGE_RECV_FAIL;
                    recvFail = new RecvFail();
                    recvFail.statusCode = dataJson.optInt("MtcFsStatusCodeKey");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface FsType {
    }

    /**
     * Codes for Fs.type; only the share success carries data.
     */
    static final int FS_TYPE_NONE = 0;
    static final int FS_TYPE_UPLOAD_OK = 1;
    static final int FS_TYPE_UPLOAD_FAIL = 2;
    static final int FS_TYPE_DOWNLOAD_OK = 3;
    static final int FS_TYPE_DOWNLOAD_FAIL = 4;
    static final int FS_TYPE_SHARE_OK = 5;
    static final int FS_TYPE_SHARE_FAIL = 6;

    /**
     * Set only for names starting with TAG_FS that do not also start with TAG_FS2.
     */
    public Fs fs;

    /**
     * Handles the first file-service family, reached only when the name did not already match the
     * MtcFs2 prefix.
     */
    class Fs implements MtcFsConstants {

        int type = FS_TYPE_NONE;
        ShareOk shareOk;

        class ShareOk {
            String linkUri;
        }

        /**
         * Only the share-ok branch reads the payload, so the other Fs events accept a null or
         * unparsable payload.
         */
        Fs(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("MtcFsUploadOkNotification".equals(eventName)) {
                type = FS_TYPE_UPLOAD_OK;
            } else if ("MtcFsUploadDidFailNotification".equals(eventName)) {
                type = FS_TYPE_UPLOAD_FAIL;
            } else if ("MtcFsDownloadOkNotification".equals(eventName)) {
                type = FS_TYPE_DOWNLOAD_OK;
            } else if ("MtcFsDownloadDidFailNotification".equals(eventName)) {
                type = FS_TYPE_DOWNLOAD_FAIL;
            } else if ("MtcFsShareOkNotification".equals(eventName)) {
                type = FS_TYPE_SHARE_OK;
                shareOk = new ShareOk();
                shareOk.linkUri = dataJson.optString("MtcFsLinkUriKey");
            } else if ("MtcFsShareDidFailNotification".equals(eventName)) {
                type = FS_TYPE_SHARE_FAIL;
            }
        }
    }

    /* push*/

    @Retention(RetentionPolicy.SOURCE)
    @interface PushType {
    }

    /**
     * Category code for push notifications, carrying on after MEDIA.
     */
    public static final int PUSH = 11;

    /**
     * Push result codes start at 0 rather than at a separate NONE value as in the other
     * categories.
     */
    public static final int PUSH_CHECkIN_Ok = 0;
    public static final int PUSH_CHECkIN_FAIL = 1;

    public static final int PUSH_UPDATE_TOKEN_Ok = 2;
    public static final int PUSH_UPDATE_TOKEN_FAIL = 3;

    public static final int PUSH_CHECKOUT_Ok = 4;
    public static final int PUSH_CHECKOUT_FAIL = 5;

    public Push pushNotify;

    public class Push implements MtcPushConstants {

        /**
         * Has no initializer, so its default 0 equals PUSH_CHECkIN_Ok; a push event name that
         * matches no branch also reads as that code.
         */
        int type;
        Update update;

        /**
         * Shared by both token-update outcomes: success fills stub and failure fills reason.
         */
        public class Update {
            String stub;
            int reason;
        }

        public Push(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("MtcPushCheckInOkNotification".equals(eventName)) {
                type = PUSH_CHECkIN_Ok;
            } else if ("MtcPushCheckInFailNotification".equals(eventName)) {
                type = PUSH_CHECkIN_FAIL;
            } else if ("MtcPushUpdateOkNotification".equals(eventName)) {
                type = PUSH_UPDATE_TOKEN_Ok;

                // dataJson is read directly here, so an update-ok payload must be a JSON object.
                update = new Update();
                String stub = dataJson.optString("MtcPushStubKey");
                update.stub = stub;
            } else if ("MtcPushUpdateFailNotification".equals(eventName)) {
                type = PUSH_UPDATE_TOKEN_FAIL;

                update = new Update();
                int reason = dataJson.optInt("MtcPushReasonKey");
                update.reason = reason;

            } else if ("MtcPushCheckOutOkNotification".equals(eventName)) {
                type = PUSH_CHECKOUT_Ok;
            } else if ("MtcPushCheckOutFailNotification".equals(eventName)) {
                type = PUSH_CHECKOUT_FAIL;
            }

        }

    }

    /**
     * Codes for Conf2.type. The values skip 5 and 38, so they cannot serve as dense array indexes.
     */
    public static final int CONF2_NONE = 0;
    public static final int CONF2_JOIN_OK = 1;
    public static final int CONF2_JOIN_FAIL = 2;
    public static final int CONF2_LEAVE = 3;

    public static final int CONF2_RESERVE = 4;
    public static final int CONF2_CANCEL_RESERVE_OK = 6;
    public static final int CONF2_CANCEL_RESERVE_FAIL = 7;
    public static final int CONF2_EDIT_RESERVE_OK = 8;
    public static final int CONF2_EDIT_RESERVE_FAIL = 9;
    public static final int CONF2_REFRESH_OK = 10;
    public static final int CONF2_REFRESH_FAIL = 11;

    public static final int CONF2_LOCK_OK = 12;
    public static final int CONF2_LOCK_FAIL = 13;
    public static final int CONF2_DELAY_OK = 14;
    public static final int CONF2_DELAY_FAIL = 15;

    public static final int CONF2_ADD_PARTICIPANT = 16;
    public static final int CONF2_REMOVE_PARTICIPANT = 17;
    public static final int CONF2_PARTICIPANT_CHANGED = 18;
    public static final int CONF2_VOLUME_CHANGED = 19;

    public static final int CONF2_INVITE_OK = 20;
    public static final int CONF2_INVITE_FAIL = 21;
    public static final int CONF2_CHANGE_CHAIRMAN_OK = 22;
    public static final int CONF2_CHANGE_CHAIRMAN_FAIL = 23;

    public static final int CONF2_SET_EXTRA_OK = 24;
    public static final int CONF2_SET_EXTRA_FAIL = 25;

    public static final int CONF2_MESSAGE_RECEIVED = 26;
    public static final int CONF2_SIP_INVITE_OK = 27;
    public static final int CONF2_SIP_INVITE_FAIL = 28;
    public static final int CONF2_PROP_CNANGED = 29;
    public static final int CONF2_COMMAND_RECEIVED = 30;

    public static final int CONF2_SEARCH_OK = 31;
    public static final int CONF2_SEARCH_FAIL = 32;
    public static final int CONF2_UNLOCK_OK = 33;
    public static final int CONF2_UNLOCK_FAIL = 34;
    public static final int CONF2_QUERY_SINGLE_OK = 35;
    public static final int CONF2_QUERY_SINGLE_FAIL = 36;
    public static final int CONF2_QUERY_GOING_CONF = 37;
    public static final int CONF2_TERMINATE_FAIL = 39;
    public static final int CONF2_MUTE_OR_UNMUTE_OK = 40;
    public static final int CONF2_MUTE_OR_UNMUTE_FAIL = 41;
    public static final int CONF2_CANDIDATES_CHANGED = 42;

    public static final int CONF2_RECEIVE_INVITE = 43;
    public static final int CONF2_RESERVE_CONF_START = 44;
    public static final int CONF2_PARTICIPANT_EXPAND_CHANGED = 45;
    public static final int CONF2_NETWORK_STATUSES_CHANGED = 46;
    public static final int CONF2_MSG_JOIN_OK = 47;

    @Retention(RetentionPolicy.SOURCE)
    @interface Conf2Type {
    }

    /**
     * Set for names starting with TAG_CONF2 or TAG_SGW.
     */
    public Conf2 conf2Notify;

    /**
     * Parses the second conference API family, including server messages that arrive under one
     * event name and are dispatched by messageType. Several events share a code, such as reserve
     * success and failure, and are told apart by fields inside the holder.
     */
    public class Conf2 implements MtcConf2Constants, MtcConfConstants, MtcSgwConstants {

        public int type = CONF2_NONE;

        //CONF2_JOIN_OK
        public JoinOk joinOk;
        public JoinFail joinFail;
        public Leave leave;
        public ReserveResult reserveResult;
        public ReserveCancelOk reserveCancelOk;
        public ReserveCancelFail reserveCancelFail;
        public ReserveEditOk reserveEditOk;
        public ConfRefreshOk confRefreshOk;
        public AddParticipant addParticipant;
        public RemoveParticipant removeParticipant;
        public ParticipantChanged participantChanged;
        public VolumeChanged volumeChanged;
        public PropChange propChange;
        public SearchResult searchResult;
        public SearchSingleResult searchSingleResult;
        public QueryGoingConfResult queryGoingConfResult;
        public TerminateFail terminateFail;
        public NetStatus netStatus;
        public MessageReceived messageReceived;
        public CommandReceived commandReceived;
        public CandidatesChanged candidatesChanged;
        public ReceiveInvite receiveInvite;
        public ReserveConfStart reserveConfStart;

        /**
         * All three fields are raw JSON text passed on unparsed.
         */
        public class ReceiveInvite {
            public String inviterUri;
            public String confInfo;
            public String memberList;
        }

        public class ReserveConfStart {
            public String confInfo;
        }

        public class CandidatesChanged {
            public int confId;
            public String memberList;
        }

        /**
         * Catch-all for server messages whose messageType has no dedicated branch. type keeps the
         * messageType text and ackId keeps the id that was already acknowledged.
         */
        public class CommandReceived {
            public int confId;
            public String type;
            public String uri;
            public String conference;
            public String ackId;
            public String memberList;
        }

        public class MessageReceived {
            public int confId;
            public String fromUserId;
            public String content;
            public String type;
        }

        public class PartpNetStatus {
            public String userId;
            public int status;
            public boolean isUpstream;
        }

        public class NetStatus {
            public int confId;
            public int number;
            public List<PartpNetStatus> partpNetStatusList;
        }

        /**
         * Both values are parsed from text in the terminate-fail branch.
         */
        public class TerminateFail {
            public int confId;
            public int reason;
        }

        /**
         * Shared by the going-conference query and the by-id query; succeed tells whether confInfo
         * or reason is meaningful.
         */
        public class QueryGoingConfResult {
            public boolean succeed;
            public int reason;
            public String confInfo;
            public String memberList;
        }

        public class SearchSingleResult {
            public String jsonConfData;
        }

        /**
         * Both fields are raw payload text, left for the listener to parse.
         */
        public class SearchResult {
            public String jsonConfs;
            public String jsonCount;
        }

        public class PropChange {
            public int confId;
            public long number;
            public String title;
            public String screenUserUri;   // 主屏幕显示的用户id
            public String screenUserId = "";
            public String screenRenderId;
            public String userData;
        }

        public class VolumeChanged {
            public int confId;
            public long number;
            public Map<String, Integer> mapVolume;
        }

        public class ParticipantChanged {
            public int confId;
            public String memberList;
        }

        /**
         * uri is taken from the first member of the leave message's memberList.
         */
        public class RemoveParticipant {
            public int confId;
            public String uri;
            public int reason;
        }

        /**
         * Filled in two ways: a join message sets memberList with isDelivery false, while a joined
         * notification for the delivery URI sets isDelivery true and leaves memberList null.
         */
        public class AddParticipant {
            public int confId;
            public String memberList;
            public boolean isDelivery;
        }

        /**
         * Each added or updated entry is one conference re-serialized as JSON text; removeConfs
         * holds the plain strings from the removed list.
         */
        public class ConfRefreshOk {
            public List<String> addConfs = new ArrayList<>();
            public List<String> updateConfs = new ArrayList<>();
            public List<String> removeConfs = new ArrayList<>();
            public long lastUpdateTime;
        }

        /**
         * number is -1 when the payload has none.
         */
        public class ReserveEditOk {
            public long number;
            public String uuid;
        }

        public class ReserveCancelFail {
            public int reason;
        }

        public class ReserveCancelOk {
            public long number;
        }


        //CONF2_JOIN_OK
        public class JoinOk {
            /**
             * Filled in two ways. The join-ok notification sets only id, number, userData and the
             * screen fields, while a joinOk message also sets view mode, capacity, the delivery
             * fields and the raw conference and member texts.
             */
            public int confId;
            public long number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String screenUserUri;   // 主屏幕显示的用户id
            public String screenUserId = "";
            public String screenRenderId;
            public int capacity;
            public String userData = "";
            public String deliveryUri;
            public boolean deliveryExist;
            public String confInfo;
            public String memberList;
        }

        public class JoinFail {
            public int confId;
            public long number;
            public int event;
            public int reason;
        }

        //CONF2_LEAVE
        public class Leave {
            public int confId;
            public long number;
            public int event;
            public int reason;

        }

        /**
         * Shared by reserve success and failure. succeed picks whether confNumber and uuid, or
         * reason, is meaningful.
         */
        public class ReserveResult {
            public boolean succeed;
            public String confNumber;
            public int reason;
            public String uuid;
        }


        /**
         * Null or empty data becomes an empty object. Every branch runs inside one try, so a JSON
         * error partway through is logged and leaves type and any holder already set.
         */
        public Conf2(String eventName, String data) {
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);

                // Server messages arrive under one event name and are told apart by messageType.
                if (TextUtils.equals(eventName, "MtcConf2MessageReceivedNotification")) {
                    String ackId = dataJson.optString("ackId");
                    // Every message is acknowledged through the engine before it is decoded, so
                    // the ack is sent even for types that end in CommandReceived or in a helper
                    // that returns early.
                    MtcEngine.getInstance().conf2Ack(ackId);
                    String messageType = dataJson.optString("messageType");
                    if (TextUtils.equals(messageType, "joinOk")) {
                        // Each helper returns without changing anything when MtcConfIdKey is
                        // absent, leaving type at CONF2_NONE.
                        joinOk(dataJson);
                    } else if (TextUtils.equals(messageType, "join")) {
                        memberJoin(dataJson);
                    } else if (TextUtils.equals(messageType, "leave")) {
                        memberLeave(dataJson);
                    } else if (TextUtils.equals(messageType, "roleStateChange")) {
                        memberUpdate(dataJson);
                    } else if (TextUtils.equals(messageType, "memberExpand")) {
                        memberExpandUpdate(dataJson);
                    } else if (TextUtils.equals(messageType, "updateMember")) {
                        type = CONF2_CANDIDATES_CHANGED;
                        candidatesChanged = new CandidatesChanged();
                        candidatesChanged.confId = dataJson.optInt("MtcConfIdKey");
                        candidatesChanged.memberList = dataJson.optString("memberList");


                    } else if (TextUtils.equals(messageType, "invite")) {
                        type = CONF2_RECEIVE_INVITE;
                        receiveInvite = new ReceiveInvite();
                        receiveInvite.inviterUri = dataJson.optString("changeUser");
                        receiveInvite.confInfo = dataJson.optString("conference");
                        receiveInvite.memberList = dataJson.optString("memberList");
                    } else if (TextUtils.equals(messageType, "reserveConfStart")) {
                        type = CONF2_RESERVE_CONF_START;
                        reserveConfStart = new ReserveConfStart();
                        reserveConfStart.confInfo = dataJson.optString("conference");
                    } else {
                        // Any other message type is passed on as a generic command
                        type = CONF2_COMMAND_RECEIVED;
                        commandReceived = new CommandReceived();
                        commandReceived.confId = dataJson.optInt("MtcConfIdKey");
                        commandReceived.ackId = ackId;

                        commandReceived.type = messageType;
                        //changeUser发起者的URI
                        commandReceived.uri = dataJson.optString("changeUser");
                        // conference and memberList are set only when present, so absent keys
                        // leave them null instead of whatever optString would return.
                        if (dataJson.has("conference")) {
                            commandReceived.conference = dataJson.optString("conference");
                        }
                        if (dataJson.has("memberList")) {
                            commandReceived.memberList = dataJson.optString("memberList");
                        }
                    }
                } else if (TextUtils.equals(eventName, "MtcConf2JoinOkNotification")) {
                    // This notification-level join fills only the ids, user data and screen
                    // fields. The message-level joinOk helper fills the rest and uses
                    // CONF2_MSG_JOIN_OK, so the two are distinguishable.
                    type = CONF2_JOIN_OK;
                    joinOk = new JoinOk();
                    joinOk.confId = dataJson.optInt("MtcConfIdKey");
                    joinOk.number = dataJson.optLong("MtcConfNumberKey");
                    joinOk.userData = dataJson.optString("MtcConfDataKey");
                    joinOk.screenUserUri = dataJson.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(joinOk.screenUserUri)) {
                        joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(joinOk.screenUserUri);
                        joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
                    }
                } else if (TextUtils.equals(eventName, "MtcConf2JoinDidFailNotification")) {
                    type = CONF2_JOIN_FAIL;
                    joinFail = new JoinFail();
                    joinFail.confId = dataJson.optInt("MtcConfIdKey");
                    joinFail.number = dataJson.optLong("MtcConfNumberKey");
                    joinFail.event = dataJson.optInt("MtcConfEventKey");
                    joinFail.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConf2DidLeaveNotification")) {
                    type = CONF2_LEAVE;
                    leave = new Leave();
                    leave.confId = dataJson.optInt("MtcConfIdKey");
                    leave.number = dataJson.optLong("MtcConfNumberKey");
                    leave.event = dataJson.optInt("MtcConfEventKey");
                    leave.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConf2ErrorNotification")) {
                    // Errors are reported as a leave, with the same fields read as for a normal
                    // leave.
                    type = CONF2_LEAVE;
                    leave = new Leave();
                    leave.confId = dataJson.optInt("MtcConfIdKey");
                    leave.number = dataJson.optLong("MtcConfNumberKey");
                    leave.event = dataJson.optInt("MtcConfEventKey");
                    leave.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConf2TerminateOkNotification")) {
                    type = CONF2_LEAVE;
                    leave = new Leave();
                    leave.confId = dataJson.optInt("MtcConfIdKey");
                    // reason is a fixed code set here, not read from the payload; number and event
                    // stay 0.
                    leave.reason = 2005;
                } else if (TextUtils.equals(eventName, "MtcConf2JoinedNotification")) {
                    String user = dataJson.optString("MtcConfUserUriKey");
                    int confId = dataJson.optInt("MtcConfIdKey");
                    String deliveryUri = MtcConf.Mtc_ConfGetProp(confId, "DeliveryURI");
                    // Only the join of the user whose URI equals the conference's DeliveryURI
                    // property produces a result; any other joined user leaves type at CONF2_NONE.
                    if (TextUtils.equals(deliveryUri, user)) {
                        type = CONF2_ADD_PARTICIPANT;
                        addParticipant = new AddParticipant();
                        addParticipant.confId = confId;
                        addParticipant.isDelivery = true;
                    }
                } else if (TextUtils.equals(eventName, "MtcConf2VolumeChangedNotification")) {
                    type = CONF2_VOLUME_CHANGED;
                    volumeChanged = new VolumeChanged();
                    volumeChanged.confId = dataJson.optInt("MtcConfIdKey");
                    volumeChanged.number = dataJson.optLong("MtcConfNumberKey");
                    volumeChanged.mapVolume = new HashMap<>();
                    JSONArray jsonArray = dataJson.optJSONArray("MtcConfPartpVolumeLstKey");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        volumeChanged.mapVolume.put(MtcEngine.getInstance().userUriToUserId(json.optString("MtcConfUserUriKey")), json.optInt("MtcConfVolumeKey"));
                    }
                } else if (TextUtils.equals(eventName, "MtcConf2MuteUserOkNotification")) {
                    // Mute and unmute share codes, so type does not say which of the two was
                    // requested.
                    type = CONF2_MUTE_OR_UNMUTE_OK;
                } else if (TextUtils.equals(eventName, "MtcConf2MuteUserDidFailNotification")) {
                    type = CONF2_MUTE_OR_UNMUTE_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2UnmuteUserOkNotification")) {
                    type = CONF2_MUTE_OR_UNMUTE_OK;
                } else if (TextUtils.equals(eventName, "MtcConf2UnmuteUserDidFailNotification")) {
                    type = CONF2_MUTE_OR_UNMUTE_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2LockOkNotification")) {
                    type = CONF2_LOCK_OK;
                } else if (TextUtils.equals(eventName, "MtcConf2LockDidFailNotification")) {
                    type = CONF2_LOCK_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2UnlockOkNotification")) {
                    type = CONF2_UNLOCK_OK;
                } else if (TextUtils.equals(eventName, "MtcConf2UnlockDidFailNotification")) {
                    type = CONF2_UNLOCK_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2DelayOkNotification")) {
                    type = CONF2_DELAY_OK;
                } else if (TextUtils.equals(eventName, "MtcConf2DelayDidFailNotification")) {
                    type = CONF2_DELAY_FAIL;
                } else if (eventName.equals("MtcConf2ReserveOkNotification")) {
                    type = CONF2_RESERVE;

                    reserveResult = new ReserveResult();
                    reserveResult.succeed = true;
                    reserveResult.confNumber = dataJson.optString("confId");
                    // uuid falls back to the explicit default given when confUuid is absent.
                    reserveResult.uuid = dataJson.optString("confUuid", "");
                } else if (eventName.equals("MtcConf2ReserveDidFailNotification")) {
                    type = CONF2_RESERVE;

                    reserveResult = new ReserveResult();
                    reserveResult.succeed = false;
                    // A failed reservation sets only reason; confNumber and uuid stay null.
                    reserveResult.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (eventName.equals("MtcConf2CancelReservationOkNotification")) {
                    type = CONF2_CANCEL_RESERVE_OK;

                    reserveCancelOk = new ReserveCancelOk();
                    // -1 is returned when the number is absent.
                    reserveCancelOk.number = dataJson.optLong("MtcConfNumberKey", -1);
                } else if (eventName.equals("MtcConf2CancelReservationDidFailNotification")) {
                    type = CONF2_CANCEL_RESERVE_FAIL;

                    reserveCancelFail = new ReserveCancelFail();
                    reserveCancelFail.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (eventName.equals("MtcConf2EditReserveOkNotification")) {
                    type = CONF2_EDIT_RESERVE_OK;

                    reserveEditOk = new ReserveEditOk();
                    reserveEditOk.number = dataJson.optLong("MtcConfNumberKey", -1);
                    reserveEditOk.uuid = dataJson.optString("confUuid", "");
                } else if (eventName.equals("MtcConf2EditReserveDidFailNotification")) {
                    type = CONF2_EDIT_RESERVE_FAIL;
                } else if (eventName.equals("MtcConf2RefreshOkNotification")) {
                    type = CONF2_REFRESH_OK;
                    confRefreshOk = new ConfRefreshOk();
                    confRefreshOk.lastUpdateTime = dataJson.optLong("MtcConfUpdateTimeKey");
                    // The full list and the added list both feed addConfs, so a full refresh looks
                    // like all its conferences being added. Example: two entries in MtcConfListKey
                    // and one in MtcConfAddedListKey give three addConfs entries. The lists are
                    // read as text and parsed again.
                    String confs = dataJson.optString("MtcConfListKey");
                    if (!TextUtils.isEmpty(confs)) {
                        JSONArray confJArray = new JSONArray(confs);
                        for (int i = 0; i < confJArray.length(); i++) {
                            JSONObject confJ = confJArray.getJSONObject(i);
                            confRefreshOk.addConfs.add(confJ.toString());
                        }
                    }
                    confs = dataJson.optString("MtcConfAddedListKey");
                    if (!TextUtils.isEmpty(confs)) {
                        JSONArray confJArray = new JSONArray(confs);
                        for (int i = 0; i < confJArray.length(); i++) {
                            JSONObject confJ = confJArray.getJSONObject(i);
                            confRefreshOk.addConfs.add(confJ.toString());
                        }
                    }
                    confs = dataJson.optString("MtcConfUpdatedListKey");
                    if (!TextUtils.isEmpty(confs)) {
                        JSONArray confJArray = new JSONArray(confs);
                        for (int i = 0; i < confJArray.length(); i++) {
                            JSONObject confJ = confJArray.getJSONObject(i);
                            confRefreshOk.updateConfs.add(confJ.toString());
                        }
                    }
                    confs = dataJson.optString("MtcConfRemovedListKey");
                    if (!TextUtils.isEmpty(confs)) {
                        JSONArray confJArray = new JSONArray(confs);
                        for (int i = 0; i < confJArray.length(); i++) {
                            // Removed entries are read as strings, not objects.
                            String confNumber = confJArray.getString(i);
                            confRefreshOk.removeConfs.add(confNumber);
                        }
                    }
                } else if (eventName.equals("MtcConf2RefreshDidFailNotification")) {
                    type = CONF2_REFRESH_FAIL;
                } else if (eventName.equals("MtcConf2InviteOkNotification")) {
                    type = CONF2_INVITE_OK;
                } else if (eventName.equals("MtcConf2InviteDidFailNotification")) {
                    type = CONF2_INVITE_FAIL;
                } else if (eventName.equals("MtcConf2ChangeChairmanOkNotification")) {
                    type = CONF2_CHANGE_CHAIRMAN_OK;
                } else if (eventName.equals("MtcConf2ChangeChairmanDidFailNotification")) {
                    type = CONF2_CHANGE_CHAIRMAN_FAIL;
                } else if (eventName.equals("MtcConf2SetExCfgOkNotification")) {
                    type = CONF2_SET_EXTRA_OK;
                } else if (eventName.equals("MtcConf2SetExCfgDidFailNotification")) {
                    type = CONF2_SET_EXTRA_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2PropertyChangedNotfication")) {
                    type = CONF2_PROP_CNANGED;
                    propChange = new PropChange();
                    propChange.confId = dataJson.optInt("MtcConfIdKey");
                    propChange.number = dataJson.optLong("MtcConfNumberKey");
                    propChange.title = dataJson.optString("MtcConfTitleKey");

                    propChange.screenUserUri = dataJson.optString("MtcConfScreenUserKey");
                    // As on join, the screen render id is looked up from the engine only when a
                    // screen user is named.
                    if (!TextUtils.isEmpty(propChange.screenUserUri)) {
                        propChange.screenUserId = MtcEngine.getInstance().userUriToUserId(propChange.screenUserUri);
                        propChange.screenRenderId = MtcConf.Mtc_ConfGetProp(propChange.confId, "ScreenURI");
                    }
                    // Unlike Conf, the property data is kept as raw text rather than parsed into a
                    // map.
                    propChange.userData = dataJson.optString("MtcConfDataKey");
                } else if (TextUtils.equals(eventName, "MtcConf2DataReceivedNotification") ||
                        TextUtils.equals(eventName, "MtcConfBypassDataReceivedNotification") ||
                        TextUtils.equals(eventName, "MtcConf2TextReceivedNotification")) {

                    type = CONF2_MESSAGE_RECEIVED;
                    messageReceived = new MessageReceived();
                    messageReceived.confId = dataJson.optInt("MtcConfIdKey");

                    // Text events name the sender; data events carry a type and a content but no
                    // sender.
                    if (TextUtils.equals(eventName, "MtcConf2TextReceivedNotification")) {
                        messageReceived.type = "text";
                        messageReceived.fromUserId = MtcEngine.getInstance().userUriToUserId(dataJson.optString("MtcConfUserUriKey"));
                        messageReceived.content = dataJson.optString("MtcConfTextKey");
                    } else {
                        messageReceived.type = dataJson.optString("MtcConfDataTypeKey");
                        messageReceived.content = dataJson.optString("MtcConfDataContentKey");
                    }
                } else if (TextUtils.equals(eventName, "MtcSgwDeliInviteOkNotification")) {
                    type = CONF2_SIP_INVITE_OK;
                } else if (TextUtils.equals(eventName, "MtcSgwDeliInviteDidFailNotification")) {
                    type = CONF2_SIP_INVITE_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2QueryOkNotification")) {
                    type = CONF2_SEARCH_OK;
                    searchResult = new SearchResult();
                    searchResult.jsonConfs = dataJson.optString("MtcConfListKey");
                    searchResult.jsonCount = dataJson.optString("MtcConfCountKey");
                } else if (TextUtils.equals(eventName, "MtcConf2QueryDidFailNotification")) {
                    type = CONF2_SEARCH_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2QueryReservedOkNotification")) {
                    type = CONF2_QUERY_SINGLE_OK;
                    searchSingleResult = new SearchSingleResult();
                    searchSingleResult.jsonConfData = dataJson.optString("MtcConfDetailKey");
                } else if (TextUtils.equals(eventName, "MtcConf2QueryReservedDidFailNotification")) {
                    type = CONF2_QUERY_SINGLE_FAIL;
                } else if (TextUtils.equals(eventName, "MtcConf2QueryGoingOkNotification")) {
                    type = CONF2_QUERY_GOING_CONF;
                    queryGoingConfResult = new QueryGoingConfResult();
                    queryGoingConfResult.succeed = true;

                    // getString throws if the detail key is missing, sending control to the outer
                    // catch with type already CONF2_QUERY_GOING_CONF and succeed true but no
                    // confInfo.
                    String detailStr = dataJson.getString("MtcConfDetailKey");
                    JSONObject detailJson = new JSONObject(detailStr);
                    // When the detail holds both conference and memberList, they are split apart;
                    // otherwise the whole detail text becomes confInfo and memberList stays null.
                    if (detailJson.has("conference") && detailJson.has("memberList")) {
                        queryGoingConfResult.confInfo = detailJson.getString("conference");
                        queryGoingConfResult.memberList = detailJson.getString("memberList");
                    } else {
                        queryGoingConfResult.confInfo = dataJson.getString("MtcConfDetailKey");
                    }
                } else if (TextUtils.equals(eventName, "MtcConf2QueryGoingDidFailNotification")) {
                    type = CONF2_QUERY_GOING_CONF;
                    queryGoingConfResult = new QueryGoingConfResult();
                    queryGoingConfResult.succeed = false;
                    queryGoingConfResult.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConf2QueryByIdOkNotification")) {
                    type = CONF2_QUERY_GOING_CONF;
                    queryGoingConfResult = new QueryGoingConfResult();
                    queryGoingConfResult.succeed = true;

                    String detailStr = dataJson.getString("MtcConfDetailKey");
                    // Writes the raw detail to standard output before parsing it.
                    System.out.print("JCNotify MtcConf2QueryByIdOkNotification" + detailStr);
                    JSONObject detailJson = new JSONObject(detailStr);
                    // Unlike the going query, by-id requires both keys; a missing one throws to
                    // the outer catch, leaving confInfo or memberList null.
                    queryGoingConfResult.confInfo = detailJson.getString("conference");
                    queryGoingConfResult.memberList = detailJson.getString("memberList");

                } else if (TextUtils.equals(eventName, "MtcConf2QueryByIdDidFailNotification")) {
                    type = CONF2_QUERY_GOING_CONF;
                    queryGoingConfResult = new QueryGoingConfResult();
                    queryGoingConfResult.succeed = false;
                    queryGoingConfResult.reason = dataJson.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(eventName, "MtcConf2TerminateDidFailNotification")) {
                    type = CONF2_TERMINATE_FAIL;
                    terminateFail = new TerminateFail();
                    // Both values are read as text and then parsed, so a JSON number or a numeric
                    // string is accepted; Android's getString turns a number into its text.
                    terminateFail.confId = Integer.parseInt(dataJson.getString("MtcConfIdKey"));
                    terminateFail.reason = Integer.parseInt(dataJson.getString("MtcConfReasonKey"));
                } else if (TextUtils.equals(eventName, "MtcConf2NetworkStatusChangedNotification")) {
                    type = CONF2_NETWORK_STATUSES_CHANGED;
                    netStatus = new NetStatus();
                    netStatus.partpNetStatusList = new ArrayList<>();
                    netStatus.confId = dataJson.optInt("MtcConfIdKey");
                    netStatus.number = dataJson.optInt("MtcConfNumberKey");
                    JSONArray jsonArray = dataJson.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        PartpNetStatus partpNetStatus = new PartpNetStatus();
                        partpNetStatus.userId = MtcEngine.getInstance().userUriToUserId(json.optString("MtcConfUserUriKey"));
                        partpNetStatus.status = json.optInt("MtcConfNetworkStatusKey");
                        partpNetStatus.isUpstream = json.optBoolean("MtcConfIsUpstreamKey");
                        netStatus.partpNetStatusList.add(partpNetStatus);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Decodes a joinOk server message into joinOk with type CONF2_MSG_JOIN_OK. It returns
         * without changes when no conference id is present, and it reads the screen and delivery
         * properties from the engine by confId.
         */
        private void joinOk(JSONObject dataJson) {
            if (!dataJson.has("MtcConfIdKey")) {
                return;
            }
            type = CONF2_MSG_JOIN_OK;
            joinOk = new JoinOk();
            joinOk.confId = dataJson.optInt("MtcConfIdKey");
            joinOk.number = dataJson.optLong("MtcConfNumberKey");
            joinOk.viewMode = dataJson.optInt("MtcConfViewModeKey");
            joinOk.qualityGrade = dataJson.optInt("MtcConfQualityGradeKey");
            joinOk.videoSquare = dataJson.optBoolean("MtcConfVideoSquareKey");
            joinOk.capacity = dataJson.optInt("MtcConfCapacityKey");
            // userData keeps its initializer unless the payload has a non-empty value.
            if (!TextUtils.isEmpty(dataJson.optString("MtcConfDataKey"))) {
                joinOk.userData = dataJson.optString("MtcConfDataKey");
            }
            joinOk.screenUserUri = dataJson.optString("MtcConfScreenUserKey");
            if (!TextUtils.isEmpty(joinOk.screenUserUri)) {
                joinOk.screenUserId = MtcEngine.getInstance().userUriToUserId(joinOk.screenUserUri);
                joinOk.screenRenderId = MtcConf.Mtc_ConfGetProp(joinOk.confId, "ScreenURI");
            }
            joinOk.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOk.confId, "DeliveryURI");
            // Scans the participant list for the delivery URI and stops at the first match; a
            // missing list is ignored and leaves deliveryExist false. Example: with participants
            // A, D and B and DeliveryURI D, deliveryExist is set on the second entry and B is not
            // read.
            try {
                JSONArray jPartpLst = dataJson.getJSONArray("MtcConfPartpLstKey");
                String partpUri = "";
                for (int i = 0; i < jPartpLst.length(); ++i) {
                    JSONObject jPartp = jPartpLst.getJSONObject(i);
                    partpUri = jPartp.optString("MtcConfUserUriKey");
                    if (TextUtils.equals(joinOk.deliveryUri, partpUri)) {
                        joinOk.deliveryExist = true;
                        break;
                    }
                }
            } catch (JSONException ignored) {

            }

            joinOk.confInfo = dataJson.optString("conference");

            joinOk.memberList = dataJson.optString("memberList");

        }

        /**
         * A member joined; the raw memberList text is passed on without being parsed.
         */
        private void memberJoin(JSONObject dataJson) {

            if (!dataJson.has("MtcConfIdKey")) {
                return;
            }
            type = CONF2_ADD_PARTICIPANT;
            addParticipant = new AddParticipant();
            addParticipant.confId = dataJson.optInt("MtcConfIdKey");
            addParticipant.memberList = dataJson.optString("memberList");
        }

        /**
         * Only the first member of memberList is used for uri. An empty or unparsable list is
         * logged and leaves uri null while type is already CONF2_REMOVE_PARTICIPANT.
         */
        private void memberLeave(JSONObject dataJson) {

            if (!dataJson.has("MtcConfIdKey")) {
                return;
            }
            type = CONF2_REMOVE_PARTICIPANT;
            removeParticipant = new RemoveParticipant();
            removeParticipant.confId = dataJson.optInt("MtcConfIdKey");
            removeParticipant.reason = dataJson.optInt("MtcConfReasonKey");
            String memberList = dataJson.optString("memberList");
            try {
                JSONArray arrayMember = new JSONArray(memberList);
                JSONObject memberObject = arrayMember.getJSONObject(0);
                removeParticipant.uri = memberObject.optString("userIdentity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A role or state change; memberList is passed on as raw text.
         */
        private void memberUpdate(JSONObject dataJson) {

            if (!dataJson.has("MtcConfIdKey")) {
                return;
            }
            type = CONF2_PARTICIPANT_CHANGED;
            participantChanged = new ParticipantChanged();
            participantChanged.confId = dataJson.optInt("MtcConfIdKey");
            participantChanged.memberList = dataJson.optString("memberList");
        }

        /**
         * Shares participantChanged with memberUpdate, so only type tells a role or state change
         * from a member-expand change.
         */
        private void memberExpandUpdate(JSONObject dataJson) {

            if (!dataJson.has("MtcConfIdKey")) {
                return;
            }
            type = CONF2_PARTICIPANT_EXPAND_CHANGED;
            participantChanged = new ParticipantChanged();
            participantChanged.confId = dataJson.optInt("MtcConfIdKey");
            participantChanged.memberList = dataJson.optString("memberList");
        }
    }

    /**
     * Set only by the create overload that takes an event id.
     */
    public Media mediaNotify;

    /**
     * Holds a media event exactly as given; unlike the other categories, nothing is parsed and no
     * type code is derived.
     */
    public class Media {
        private int eventId;
        private JSONObject json;

        public Media(int eventId, JSONObject json) {
            this.eventId = eventId;
            this.json = json;
        }

        public int getEventId() {
            return eventId;
        }

        public JSONObject getJson() {
            return json;
        }
    }

    /**
     * Integer passed in by the caller with the event and stored without interpretation; media
     * notifications leave it 0.
     */
    public int cookie;
    /**
     * Category code, one of CLI through MEDIA or PUSH, naming which notify field is filled.
     */
    public int type;

    /**
     * The category is decided by the first matching prefix, in this order, which matters where
     * prefixes overlap: MtcConf2 is tested before MtcConf, and MtcFs2 before MtcFs, because every
     * MtcConf2 name also starts with MtcConf. Example: MtcConf2JoinOkNotification becomes CONF2,
     * and MtcConfJoinOkNotification becomes CONF. Names starting with MtcSgw also go to CONF2. A
     * name that matches no prefix returns null, and eventName must not be null.
     */
    public static JCNotify create(String eventName, int cookie, String data) {
        JCNotify jcNotify = null;
        if (eventName.startsWith(TAG_CLI)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.CLI;
            jcNotify.cliNotify = jcNotify.new Cli(eventName, data);
        } else if (eventName.startsWith(TAG_CONF2) || eventName.startsWith(TAG_SGW)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.CONF2;
            jcNotify.conf2Notify = jcNotify.new Conf2(eventName, data);
        } else if (eventName.startsWith(TAG_CONF)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.CONF;
            jcNotify.confNotify = jcNotify.new Conf(eventName, data);
        } else if (eventName.startsWith(TAG_CALL)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.CALL;
            jcNotify.callNotify = jcNotify.new Call(eventName, data);
        } else if (eventName.startsWith(TAG_IM)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.MESSAGE;
            jcNotify.messageNotify = jcNotify.new Message(eventName, data);
        } else if (eventName.startsWith(TAG_FS2)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.STORAGE;
            jcNotify.storageNotify = jcNotify.new Storage(eventName, data);
        } else if (eventName.startsWith(TAG_GROUP)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.GROUP;
            jcNotify.cookie = cookie;
            jcNotify.groupNotify = jcNotify.new Group(eventName, data);
        } else if (eventName.startsWith(TAG_BUDDY) || eventName.startsWith(TAG_CREATE) ) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.ACCOUNT;
            jcNotify.accountNotify = jcNotify.new Account(eventName, data);
        } else if (eventName.startsWith(TAG_CC)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.CALL_CENTER;
            jcNotify.callCenterNotify = jcNotify.new CallCenter(eventName, data);
        } else if (eventName.startsWith(TAG_FS)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = JCNotify.FS;
            jcNotify.fs = jcNotify.new Fs(eventName, data);
        } else if (eventName.startsWith(TAG_PUSH)) {
            jcNotify = new JCNotify();
            jcNotify.cookie = cookie;
            jcNotify.type = PUSH;
            jcNotify.pushNotify = jcNotify.new Push(eventName, data);
        }
        return jcNotify;
    }

    /**
     * Always builds a MEDIA notification; cookie stays 0 and json is stored as given.
     */
    public static JCNotify create(int eventId, JSONObject json) {
        JCNotify jcNotify = null;
        jcNotify = new JCNotify();
        jcNotify.type = MEDIA;
        jcNotify.mediaNotify = jcNotify.new Media(eventId, json);
        return jcNotify;
    }

    /**
     * Codes for Call.type. Both info and stream-data events use CALL_MESSAGE and are told apart by
     * the message tunnel.
     */
    public static final int CALL_NONE = 0;
    public static final int CALL_DIDTERM = 1;
    public static final int CALL_TERMED = 2;
    public static final int CALL_INCOMING = 3;
    public static final int CALL_TALKING = 4;
    public static final int CALL_CONNECTING = 5;
    public static final int CALL_ALERTED = 6;
    public static final int CALL_MESSAGE = 7;
    public static final int CALL_OTHER_VIDEO_STATUS = 8;
    public static final int CALL_MISS_CALL = 9;
    public static final int CALL_NET_STATUS = 10;
    public static final int CALL_TRYING = 11;

    @Retention(RetentionPolicy.SOURCE)
    @interface CallType {
    }

    /**
     * Public source-only marker for the tunnel values below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallMessageTunnel {
    }

    /**
     * Values for Call.Message.tunnel: INFO for info-received events and STREAM_DATA for
     * stream-data events.
     */
    public static final int CALL_MESSAGE_TYPE_INFO = 0;
    public static final int CALL_MESSAGE_TYPE_STREAM_DATA = 1;

    /**
     * Set only for names starting with TAG_CALL.
     */
    public Call callNotify;

    /**
     * Parses call notifications. Several branches query the engine by call id for data that is not
     * in the payload, so the call must still be known to the engine when its event is parsed.
     */
    public class Call implements MtcCallConstants {

        public int type = CALL_NONE;

        public DidTerm didTerm;
        public Termed termed;
        public Incoming incoming;
        public Talking talking;
        public Connecting connecting;
        public Alerted alerted;
        public Message message;
        public OtherVideoStatus otherVideoStatus;
        public MissCall missCall;
        public NetStatus netStatus;
        public Trying trying;

        public class Trying {

            public long callId;
            public String serverCallId;
        }

        public class NetStatus {

            public long callId;
            public boolean send;
            public boolean video;
            public int status;
            public int receiveRtt;
            public int receiveJitter;
            public int receiveLostRate;
            public int receiveCurBitRate;
        }

        public class MissCall {

            public String serverCallId;
            public boolean video;
            public long time;
            public String uri;
            public String userId;
            public String displayName;
        }

        public class OtherVideoStatus {

            public long callId;
            public int status;
        }

        /**
         * For the info tunnel only content is set and type stays null; stream data also sets type
         * from the data name.
         */
        public class Message {

            public long callId;
            public int tunnel;
            public String type;
            public String content;
        }


        public class Alerted {

            public long callId;
            public int type;
        }

        public class Talking {

            public long callId;
        }

        public class Connecting {

            public long callId;
            public boolean video;
        }

        /**
         * Only callId and extraParam come from the payload. video, renderId, serverCallId and the
         * peer identity are queried from the engine by callId.
         */
        public class Incoming {

            public long callId;
            public boolean video;
            public String renderId;
            public String serverCallId;
            public String uri;
            public String userId;
            public String displayName;
            public String extraParam;
        }

        public class Termed {

            public long callId;
            public int statusCode;
            public String desc;
        }

        public class DidTerm {

            public long callId;
            public int statusCode;
        }

        /**
         * Every branch reads dataJson directly except the ones that only need the engine, so a
         * call payload is expected to be a JSON object carrying MtcCallIdKey.
         */
        public Call(String eventName, String data) {
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (eventName.equals("MtcCallDidTermNotification")) {
                type = CALL_DIDTERM;
                didTerm = new DidTerm();
                didTerm.callId = dataJson.optLong("MtcCallIdKey");
                didTerm.statusCode = dataJson.optInt("MtcCallStatusCodeKey");
            } else if (eventName.equals("MtcCallTermedNotification")) {
                type = CALL_TERMED;
                termed = new Termed();
                termed.callId = dataJson.optLong("MtcCallIdKey");
                termed.statusCode = dataJson.optInt("MtcCallStatusCodeKey");
                termed.desc = dataJson.optString("MtcCallDescriptionKey");
            } else if (eventName.equals("MtcCallIncomingNotification")) {
                type = CALL_INCOMING;
                incoming = new Incoming();
                incoming.callId = dataJson.optLong("MtcCallIdKey");
                // The engine calls take an int handle, so the long callId is narrowed with a cast.
                incoming.video = MtcCall.Mtc_CallHasVideo((int) incoming.callId);
                incoming.renderId = MtcCall.Mtc_CallGetName((int) incoming.callId);
                incoming.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) incoming.callId);
                incoming.extraParam = dataJson.optString("MtcUserDataKey");
                String uri = MtcCall.Mtc_CallGetPeerUri((int) incoming.callId);
                String displayName = MtcCall.Mtc_CallGetPeerDisplayName((int) incoming.callId);
                // With a peer URI, userId is derived from it and displayName falls back to userId
                // when the engine gives none. Without a URI, uri and displayName are set empty and
                // userId stays null.
                if (!TextUtils.isEmpty(uri)) {
                    incoming.uri = uri;
                    incoming.userId = MtcEngine.getInstance().userUriToUserId(incoming.uri);
                    if(!TextUtils.isEmpty(displayName)){
                        incoming.displayName = displayName;
                    } else {
                        incoming.displayName = incoming.userId;
                    }
                } else {
                    incoming.uri = "";
                    incoming.displayName = "";
                }

            } else if (eventName.equals("MtcCallTryingNotification")) {
                type = CALL_TRYING;
                trying = new Trying();
                trying.callId = dataJson.optLong("MtcCallIdKey");
                // The server-side call id is fetched from the engine while the call is being set
                // up.
                trying.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) trying.callId);
            } else if (eventName.equals("MtcCallTalkingNotification")) {
                type = CALL_TALKING;
                talking = new Talking();
                talking.callId = dataJson.optLong("MtcCallIdKey");
            } else if (eventName.equals("MtcCallConnectingNotification")) {
                type = CALL_CONNECTING;
                connecting = new Connecting();
                connecting.callId = dataJson.optLong("MtcCallIdKey");
                connecting.video = MtcCall.Mtc_CallHasVideo((int) connecting.callId);
            } else if (eventName.equals("MtcCallAlertedNotification")) {
                type = CALL_ALERTED;
                alerted = new Alerted();
                alerted.callId = dataJson.optLong("MtcCallIdKey");
                // The alert type is copied as an int; it is 0 when the key is absent.
                alerted.type = dataJson.optInt("MtcCallAlertTypeKey");
            } else if (eventName.equals("MtcCallInfoReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                message.tunnel = CALL_MESSAGE_TYPE_INFO;
                message.callId = dataJson.optLong("MtcCallIdKey");
                message.content = dataJson.optString("MtcCallBodyKey");
            } else if (eventName.equals("MtcCallStreamDataReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                message.tunnel = CALL_MESSAGE_TYPE_STREAM_DATA;
                message.callId = dataJson.optLong("MtcCallIdKey");
                message.type = dataJson.optString("MtcCallDataNameKey");
                message.content = dataJson.optString("MtcCallDataValueKey");
            } else if (eventName.equals("MtcCallVideoReceiveStatusChangedNotification")) {
                type = CALL_OTHER_VIDEO_STATUS;
                otherVideoStatus = new OtherVideoStatus();
                otherVideoStatus.callId = dataJson.optLong("MtcCallIdKey");
                otherVideoStatus.status = dataJson.optInt("MtcCallVideoStatusKey");
            } else if (eventName.equals("MtcCallMissedNotification")) {
                type = CALL_MISS_CALL;
                missCall = new MissCall();
                // A missed call is described fully by the payload, with no engine lookup, apart
                // from converting the peer URI to a user id.
                missCall.serverCallId = dataJson.optString("MtcCallServerIdKey");
                missCall.video = dataJson.optBoolean("MtcCallIsVideoKey");
                missCall.time = dataJson.optLong("MtcCallStartTimeKey");
                missCall.uri = dataJson.optString("MtcCallPeerUriKey");
                missCall.userId = MtcEngine.getInstance().userUriToUserId(missCall.uri);
                missCall.displayName = dataJson.optString("MtcCallPeerNameKey");
                // An empty peer name falls back to the derived user id, as for incoming calls.
                if (TextUtils.isEmpty(missCall.displayName)) {
                    missCall.displayName = missCall.userId;
                }
            } else if (eventName.equals("MtcCallNetworkStatusChangedNotification")) {
                type = CALL_NET_STATUS;
                netStatus = new NetStatus();
                netStatus.callId = dataJson.optLong("MtcCallIdKey");
                // send and video tell which direction and which media the status describes; both
                // read false when absent.
                netStatus.send = dataJson.optBoolean("MtcCallIsSendKey");
                netStatus.video = dataJson.optBoolean("MtcCallIsVideoKey");
                netStatus.status = dataJson.optInt("MtcCallNetworkStatusKey");
                netStatus.receiveRtt = dataJson.optInt("MtcCallReceiveRttKey");
                netStatus.receiveJitter = dataJson.optInt("MtcCallReceiveJitterKey");
                // The receive statistics are copied as ints, each 0 when its key is absent.
                netStatus.receiveLostRate = dataJson.optInt("MtcCallReceiveLostRatioKey");
                netStatus.receiveCurBitRate = dataJson.optInt("MtcCallReceiveCurBitRateKey");
            }
        }

    }
}
