/*
 * Turns a notification, given as a name and a JSON text payload, into a typed Java object. The
 * static create method picks one inner parser class from the name's prefix, builds it with the
 * name and payload, and stores it in the matching field while recording an area code in type. Each
 * parser constructor parses the payload once and compares the full name against the names it
 * knows. For a match it sets its own integer type and fills only the info object for that case, so
 * every other info field stays null. Conference parsers also ask SdkCoreEngine for user ids and
 * MtcConf for conference properties, and each constructor catches JSONException and prints its
 * stack trace instead of passing it on.
 */
package com.zenrimex.conference;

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

/**
 * Holds one parsed notification. The inner classes are non-static, so create builds each one
 * through this instance with notify.new, and only the field for the chosen area is set.
 */
class MtcNotification {

    /**
     * Parses names that start with MtcFs but not MtcFs2 and splits them into ok/fail pairs: 1 and
     * 2 for upload, 3 and 4 for download, 5 and 6 for share, and 0 for any other name.
     */
    class FileNotification implements MtcFsConstants {
        class FileShareInfo {
            String linkUri;
        }

        int type;
        FileShareInfo info;

        /**
         * json stays null when content is null or is not a JSON object; the share-ok branch is the
         * only one that reads from it.
         */
        FileNotification(String name, String content) {
            type = 0;
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if ("MtcFsUploadOkNotification".equals(name)) {
                type = 1;
            } else if ("MtcFsUploadDidFailNotification".equals(name)) {
                type = 2;
            } else if ("MtcFsDownloadOkNotification".equals(name)) {
                type = 3;
            } else if ("MtcFsDownloadDidFailNotification".equals(name)) {
                type = 4;
            } else if ("MtcFsShareOkNotification".equals(name)) {
                type = 5;
                info = new FileShareInfo();
                // optString gives "" when the key is absent, so linkUri is never null once the
                // share-ok branch has run.
                info.linkUri = json.optString("MtcFsLinkUriKey");
            } else if ("MtcFsShareDidFailNotification".equals(name)) {
                type = 6;
            }
        }
    }

    /**
     * Parses call center names into ok/fail pairs numbered in order: create 1/2, wait count 3/4,
     * check-in 5/6, check-out 7/8, apply 9/10, keep-alive 11/12. Any other name leaves type 0, and
     * at most one of the three info fields is set.
     */
    class CallCenterNotification implements MtcCcConstants, MtcConfConstants {
        class CreateInfo {
            String confUri;
        }

        class WaitCountInfo {
            int waitCount;
        }

        class CheckOutInfo {
            int errorType;
        }

        int type;
        CreateInfo createInfo;
        WaitCountInfo waitCountInfo;
        CheckOutInfo checkOutInfo;

        /**
         * Only the create-ok, wait-count-ok and check-out-fail branches read the payload; the
         * other branches set just the type code.
         */
        CallCenterNotification(String name, String content) {
            type = 0;
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if ("MtcCcCreateOkNotification".equals(name)) {
                type = 1;
                createInfo = new CreateInfo();
                // The conference URI comes from the payload as text and is "" when the key is
                // absent.
                createInfo.confUri = json.optString("MtcConfUriKey");
            } else if ("MtcCcCreateDidFailNotification".equals(name)) {
                type = 2;
            } else if ("MtcCcGetWaitCountOkNotification".equals(name)) {
                type = 3;
                waitCountInfo = new WaitCountInfo();
                // optInt gives 0 when the key is absent and also accepts a numeric string, so "4"
                // and 4 both give a wait count of 4.
                waitCountInfo.waitCount = json.optInt("MtcCcWaitCountKey");
            } else if ("MtcCcGetWaitCountDidFailNotification".equals(name)) {
                type = 4;
            } else if ("MtcCcCheckInOkNotification".equals(name)) {
                type = 5;
            } else if ("MtcCcCheckInDidFailNotification".equals(name)) {
                type = 6;
            } else if ("MtcCcCheckOutOkNotification".equals(name)) {
                type = 7;
            } else if ("MtcCcCheckOutDidFailNotification".equals(name)) {
                type = 8;
                checkOutInfo = new CheckOutInfo();
                // For an error text such as "cannot leave, you are the last online operator", the
                // contains test matches and errorType becomes 1. An absent key gives "", which the
                // isEmpty test turns into 0 without calling contains.
                String errorInfo = json.optString("MtcCcErrorKey");
                // 1 when the operator must hand over to another online operator first
                checkOutInfo.errorType = TextUtils.isEmpty(errorInfo) ? 0 :
                        (errorInfo.contains("the last online operator") ? 1 : 0);
            } else if ("MtcCcApplyOkNotification".equals(name)) {
                type = 9;
            } else if ("MtcCcApplyDidFailNotification".equals(name)) {
                type = 10;
            } else if ("MtcCcKeepAliveOkNotification".equals(name)) {
                type = 11;
            } else if ("MtcCcKeepAliveDidFailNotification".equals(name)) {
                type = 12;
            }
        }

    }

    /**
     * Parses push names into 0 to 5: check-in ok/fail, update ok/fail, check-out ok/fail. type is
     * never set to a starting value here, so an unknown name also leaves 0, the same code as
     * check-in ok.
     */
    public class PushNotification implements MtcPushConstants {

        /**
         * Shared by the two update cases, with stub set only on success and reasonCode only on
         * failure.
         */
        public class PushUpdateInfo {
            String stub;
            int reasonCode;
        }

        int type;
        PushUpdateInfo info;

        /**
         * The push type codes start at 0, unlike the other parsers here, whose 0 means an
         * unmatched name.
         */
        public PushNotification(String name, String content) {
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if ("MtcPushCheckInOkNotification".equals(name)) {
                type = 0;
            } else if ("MtcPushCheckInFailNotification".equals(name)) {
                type = 1;
            } else if ("MtcPushUpdateOkNotification".equals(name)) {
                type = 2;
                info = new PushUpdateInfo();
                // The stub is read as text and is "" when the payload lacks the key.
                info.stub = json.optString("MtcPushStubKey");
            } else if ("MtcPushUpdateFailNotification".equals(name)) {
                type = 3;
                info = new PushUpdateInfo();
                // reasonCode is 0 both when the key is absent and when the payload really holds 0.
                info.reasonCode = json.optInt("MtcPushReasonKey");
            } else if ("MtcPushCheckOutOkNotification".equals(name)) {
                type = 4;
            } else if ("MtcPushCheckOutFailNotification".equals(name)) {
                type = 5;
            }
        }
    }

    /**
     * Parses names that start with MtcConf2 or MtcSgw. Most cases come straight from the name, but
     * MtcConf2MessageReceivedNotification carries a messageType that picks a second level of
     * cases. Several names share one type code, and then the info object, or a flag inside it,
     * tells them apart: 3 for leave, error and terminate-ok; 37 for the four query results; 40 and
     * 41 for mute and unmute; 16 for both join paths.
     */
    public class ConfNotification implements MtcConf2Constants, MtcConfConstants,
            MtcSgwConstants {
        public class ChangeRoleFailInfo {
            public String detailReason;
        }

        /**
         * One participant's entry in a network status change; userId comes from the URI through
         * getUserId, not from the payload itself.
         */
        public class MemberNetworkStatus {
            public String userId;
            public int status;
            public boolean isUpstream;
        }

        /**
         * number is read with optInt here, while the other number fields of this class are long.
         */
        public class NetworkStatusInfo {
            public int confId;
            public int number;
            public List<MemberNetworkStatus> members;
        }

        /**
         * conference keeps the payload's conference value as text, as optString returns it.
         */
        public class ReserveStartInfo {
            public String conference;
        }

        public class InviteInfo {
            public String changeUser;
            public String conference;
            public String memberList;
        }

        public class UpdateMemberInfo {
            public int confId;
            public String memberList;
        }

        public class TerminateFailInfo {
            public int confId;
            public int reason;
        }

        public class QueryGoingInfo {
            public boolean ok;
            public String conference;
            public String memberList;
            public int reason;
        }

        public class QueryReservedInfo {
            public String detail;
        }

        public class QueryInfo {
            public String count;
            public String list;
        }

        public class MessageInfo {
            public int confId;
            public String ackId;
            public String messageType;
            public String changeUser;
            public String conference;
            public String memberList;
        }

        public class DataReceivedInfo {
            public int confId;
            public String dataType;
            public String userId;
            public String content;
        }

        /**
         * screenUserId keeps its "" start value when the notification names no screen user, so
         * callers can compare it without a null check.
         */
        public class PropertyChangedInfo {
            public int confId;
            public long number;
            public String title;
            public String screenUserUri;
            public String screenUri;
            public String data;
            public String screenUserId = "";
            public int screenStatus;
        }

        /**
         * Maps each participant's user id to its volume; filled only by the volume-changed branch.
         */
        public class VolumeChangedInfo {
            public int confId;
            public long number;
            public Map<String, Integer> volumes;
        }

        public class MemberChangeInfo {
            public int confId;
            public String memberList;
        }

        public class MemberLeaveInfo {
            public int confId;
            public String userIdentity;
            public int reason;
        }

        public class JoinedInfo {
            // true when members holds a single user URI, false when it holds a member list
            public boolean isUserUri;
            public int confId;
            public boolean isDelivery;
            public String members;
        }

        /**
         * The three lists are created with the object, so a refresh with no list keys still gives
         * empty lists rather than nulls.
         */
        public class RefreshOkInfo {
            public long updateTime;
            public List<String> conferences = new ArrayList<>();
            public List<String> updatedConferences = new ArrayList<>();
            public List<String> removedIds = new ArrayList<>();
        }

        public class EditReserveOkInfo {
            public long number;
            public String confUuid;
        }

        public class CancelReservationFailInfo {
            public int reason;
        }

        public class CancelReservationOkInfo {
            public long number;
        }

        /**
         * ok decides which fields carry data: confId and confUuid on success, reason on failure.
         */
        public class ReserveInfo {
            public boolean ok;
            public String confId;
            public String confUuid;
            public int reason;
        }

        /**
         * Filled by three names that share type 3; the terminate-ok case sets only confId and a
         * fixed reason.
         */
        public class DidLeaveInfo {
            public int confId;
            public long number;
            public int event;
            public int reason;
        }

        public class JoinFailInfo {
            public int confId;
            public long number;
            public int event;
            public int reason;
        }

        /**
         * Filled by two paths: the joinOk message (type 47) sets view mode, quality, capacity,
         * delivery, creator and reminder fields, while MtcConf2JoinOkNotification (type 1) sets
         * only id, number, data, screen status and the screen fields. Fields a path does not touch
         * keep their start values.
         */
        public class JoinOkInfo {
            public int confId;
            public int capacity;
            public long number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String deliveryUri;
            public boolean isDelivery;
            public String screenUserUri;
            public String screenUri;
            public String conference;
            public String memberList;
            public String screenUserId = "";
            public String data = "";
            public String creatorUri;
            public boolean autoReminder;
            public int screenStatus;
        }

        public MemberLeaveInfo memberLeaveInfo;
        public MemberChangeInfo memberChangeInfo;
        /**
         * Selects which of the info fields below is non-null; it stays 0 when no branch matched or
         * a joinOk, join, leave, roleStateChange or memberExpand message lacked MtcConfIdKey.
         */
        public int type;
        public UpdateMemberInfo updateMemberInfo;
        public InviteInfo inviteInfo;
        public ReserveStartInfo reserveStartInfo;
        public MessageInfo messageInfo;
        public JoinOkInfo joinOkInfo;
        public JoinFailInfo joinFailInfo;
        public DidLeaveInfo didLeaveInfo;
        public JoinedInfo joinedInfo;
        public VolumeChangedInfo volumeChangedInfo;
        public ChangeRoleFailInfo changeRoleFailInfo;
        public ReserveInfo reserveInfo;
        public CancelReservationOkInfo cancelReservationOkInfo;
        public CancelReservationFailInfo cancelReservationFailInfo;
        public EditReserveOkInfo editReserveOkInfo;
        public RefreshOkInfo refreshOkInfo;
        public PropertyChangedInfo propertyChangedInfo;
        public QueryInfo queryInfo;
        public QueryReservedInfo queryReservedInfo;
        public QueryGoingInfo queryGoingInfo;
        public TerminateFailInfo terminateFailInfo;
        public NetworkStatusInfo networkStatusInfo;
        public DataReceivedInfo dataReceivedInfo;

        /**
         * Fills joinOkInfo from a joinOk server message. Scalars come from the message, screen and
         * delivery URIs from MtcConf properties of the conference id, and isDelivery from a scan
         * of the participant list.
         */
        private void parseJoinOkMessage(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            // type is set only after the id check, so a message without MtcConfIdKey leaves type 0
            // and joinOkInfo null.
            type = 47;
            joinOkInfo = new JoinOkInfo();
            joinOkInfo.confId = json.optInt("MtcConfIdKey");
            joinOkInfo.number = json.optLong("MtcConfNumberKey");
            joinOkInfo.viewMode = json.optInt("MtcConfViewModeKey");
            joinOkInfo.qualityGrade = json.optInt("MtcConfQualityGradeKey");
            joinOkInfo.videoSquare = json.optBoolean("MtcConfVideoSquareKey");
            joinOkInfo.capacity = json.optInt("MtcConfCapacityKey");
            // data keeps its "" start value unless the message carries a non-empty MtcConfDataKey.
            if (!TextUtils.isEmpty(json.optString("MtcConfDataKey"))) {
                joinOkInfo.data = json.optString("MtcConfDataKey");
            }
            // Screen user id and screen URI are looked up only when a screen user is named;
            // otherwise screenUserId stays "" and screenUri null.
            joinOkInfo.screenUserUri = json.optString("MtcConfScreenUserKey");
            if (!TextUtils.isEmpty(joinOkInfo.screenUserUri)) {
                joinOkInfo.screenUserId = SdkCoreEngine.getInstance().getUserId(joinOkInfo.screenUserUri);
                joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "ScreenURI");
            }
            // The delivery URI is read for every join, even when the participant list below turns
            // out to be absent.
            joinOkInfo.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "DeliveryURI");
            try {
                // getJSONArray throws when the list is missing or not an array; the catch below
                // then leaves isDelivery false. The loop stops at the first participant whose URI
                // equals the delivery URI.
                JSONArray participants = json.getJSONArray("MtcConfPartpLstKey");
                for (int i = 0; i < participants.length(); i++) {
                    String userUri = participants.getJSONObject(i).optString("MtcConfUserUriKey");
                    if (TextUtils.equals(joinOkInfo.deliveryUri, userUri)) {
                        joinOkInfo.isDelivery = true;
                        break;
                    }
                }
            } catch (JSONException e1) {
                // The participant list is optional
            }
            // optString returns a nested array or object as its JSON text, so these two fields
            // hold raw JSON that callers must parse again.
            joinOkInfo.conference = json.optString("conference");
            joinOkInfo.memberList = json.optString("memberList");
            // creatorUri holds the getUserId result for the creator value and stays null when the
            // message has no creator.
            String creator = json.optString("MtcConfCreatorKey");
            if (!TextUtils.isEmpty(creator)) {
                joinOkInfo.creatorUri = SdkCoreEngine.getInstance().getUserId(creator);
            }
            joinOkInfo.autoReminder = json.optBoolean("MtcConfAutoReminderKey");
        }

        /**
         * Fills joinedInfo from a join message with type 16, the same code as
         * MtcConf2JoinedNotification; isUserUri stays false here, so members holds the memberList
         * text rather than one URI.
         */
        private void parseJoinMessage(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            type = 16;
            joinedInfo = new JoinedInfo();
            joinedInfo.confId = json.optInt("MtcConfIdKey");
            joinedInfo.members = json.optString("memberList");
        }

        /**
         * Fills memberLeaveInfo with type 17 and takes the leaving member from the first element
         * of the memberList array.
         */
        private void parseLeaveMessage(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            type = 17;
            memberLeaveInfo = new MemberLeaveInfo();
            memberLeaveInfo.confId = json.optInt("MtcConfIdKey");
            memberLeaveInfo.reason = json.optInt("MtcConfReasonKey");
            // memberList arrives as JSON text through optString and is parsed again as an array.
            // With [{"userIdentity":"u1"},{"userIdentity":"u2"}] the result is u1 and later
            // entries are ignored.
            String memberList = json.optString("memberList");
            try {
                // An empty string or an empty or non-array list makes this throw; the catch then
                // prints it and userIdentity stays null while type 17 stands.
                JSONObject member = new JSONArray(memberList).getJSONObject(0);
                memberLeaveInfo.userIdentity = member.optString("userIdentity");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Fills memberChangeInfo for a role or state change, type 18, keeping the member list as
         * raw JSON text.
         */
        private void parseRoleStateChangeMessage(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            type = 18;
            memberChangeInfo = new MemberChangeInfo();
            memberChangeInfo.confId = json.optInt("MtcConfIdKey");
            memberChangeInfo.memberList = json.optString("memberList");
        }

        /**
         * Uses the same MemberChangeInfo as a role change, so only type, 45 here against 18, tells
         * callers which event it was.
         */
        private void parseMemberExpandMessage(JSONObject json) {
            if (!json.has("MtcConfIdKey")) {
                return;
            }
            type = 45;
            memberChangeInfo = new MemberChangeInfo();
            memberChangeInfo.confId = json.optInt("MtcConfIdKey");
            memberChangeInfo.memberList = json.optString("memberList");
        }

        /**
         * The whole body sits in one try, so a JSONException from any get or constructor call
         * stops parsing at that point and leaves the type and any partly filled info already set.
         * Empty or null content is replaced by "{}", so every opt call then returns its default.
         */
        public ConfNotification(String name, String content) {
            type = 0;
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
                // Server messages are recognised by this one name, and their messageType picks the
                // parse.
                if (TextUtils.equals(name, "MtcConf2MessageReceivedNotification")) {
                    // ackId is "" when absent, and that value is still passed to ackConf and kept
                    // in messageInfo.
                    String ackId = json.optString("ackId");
                    // Acknowledge the server message before dispatching it by type
                    SdkCoreEngine.getInstance().ackConf(ackId);
                    // Matched against known types below; any other value, including an absent one
                    // giving "", takes the generic branch with type 30.
                    String messageType = json.optString("messageType");
                    if (TextUtils.equals(messageType, "joinOk")) {
                        parseJoinOkMessage(json);
                    } else if (TextUtils.equals(messageType, "join")) {
                        parseJoinMessage(json);
                    } else if (TextUtils.equals(messageType, "leave")) {
                        parseLeaveMessage(json);
                    } else if (TextUtils.equals(messageType, "roleStateChange")) {
                        parseRoleStateChangeMessage(json);
                    } else if (TextUtils.equals(messageType, "memberExpand")) {
                        parseMemberExpandMessage(json);
                    } else if (TextUtils.equals(messageType, "updateMember")) {
                        // Member updates keep the list as raw JSON text, type 42.
                        type = 42;
                        updateMemberInfo = new UpdateMemberInfo();
                        updateMemberInfo.confId = json.optInt("MtcConfIdKey");
                        updateMemberInfo.memberList = json.optString("memberList");
                    } else if (TextUtils.equals(messageType, "invite")) {
                        // An invite message keeps who changed, the conference and the member list
                        // as raw text, type 43.
                        type = 43;
                        inviteInfo = new InviteInfo();
                        inviteInfo.changeUser = json.optString("changeUser");
                        inviteInfo.conference = json.optString("conference");
                        inviteInfo.memberList = json.optString("memberList");
                    } else if (TextUtils.equals(messageType, "reserveConfStart")) {
                        // A reserved conference start carries only the conference text, type 44.
                        type = 44;
                        reserveStartInfo = new ReserveStartInfo();
                        reserveStartInfo.conference = json.optString("conference");
                    } else {
                        // Any other message type is passed on as type 30 with its ackId and
                        // messageType, so callers can handle new kinds without a parser change.
                        type = 30;
                        messageInfo = new MessageInfo();
                        messageInfo.confId = json.optInt("MtcConfIdKey");
                        messageInfo.ackId = ackId;
                        messageInfo.messageType = messageType;
                        messageInfo.changeUser = json.optString("changeUser");
                        // The has checks leave conference and memberList null when absent, unlike
                        // optString, which would give "".
                        if (json.has("conference")) {
                            messageInfo.conference = json.optString("conference");
                        }
                        if (json.has("memberList")) {
                            messageInfo.memberList = json.optString("memberList");
                        }
                    }
                } else if (TextUtils.equals(name, "MtcConf2JoinOkNotification")) {
                    // This notification path fills fewer JoinOkInfo fields than the joinOk
                    // message: no view mode, quality, capacity, delivery or creator data, and data
                    // is taken as given, so it may be "".
                    type = 1;
                    joinOkInfo = new JoinOkInfo();
                    joinOkInfo.confId = json.optInt("MtcConfIdKey");
                    joinOkInfo.number = json.optLong("MtcConfNumberKey");
                    joinOkInfo.data = json.optString("MtcConfDataKey");
                    joinOkInfo.screenStatus = json.optInt("MtcConfScreenStatusKey");
                    joinOkInfo.screenUserUri = json.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(joinOkInfo.screenUserUri)) {
                        joinOkInfo.screenUserId = SdkCoreEngine.getInstance().getUserId(joinOkInfo.screenUserUri);
                        joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "ScreenURI");
                    }
                } else if (TextUtils.equals(name, "MtcConf2JoinDidFailNotification")) {
                    // A failed join keeps id, number, event and reason; absent keys give 0.
                    type = 2;
                    joinFailInfo = new JoinFailInfo();
                    joinFailInfo.confId = json.optInt("MtcConfIdKey");
                    joinFailInfo.number = json.optLong("MtcConfNumberKey");
                    joinFailInfo.event = json.optInt("MtcConfEventKey");
                    joinFailInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2DidLeaveNotification")) {
                    // Leave, error and terminate-ok all report type 3 through didLeaveInfo, so a
                    // caller sees them as one leave event.
                    type = 3;
                    didLeaveInfo = new DidLeaveInfo();
                    didLeaveInfo.confId = json.optInt("MtcConfIdKey");
                    didLeaveInfo.number = json.optLong("MtcConfNumberKey");
                    didLeaveInfo.event = json.optInt("MtcConfEventKey");
                    didLeaveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2ErrorNotification")) {
                    // An error notification is read field for field like a normal leave.
                    type = 3;
                    didLeaveInfo = new DidLeaveInfo();
                    didLeaveInfo.confId = json.optInt("MtcConfIdKey");
                    didLeaveInfo.number = json.optLong("MtcConfNumberKey");
                    didLeaveInfo.event = json.optInt("MtcConfEventKey");
                    didLeaveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2TerminateOkNotification")) {
                    // Only confId comes from the payload; number and event stay 0 and the reason
                    // is the fixed code 2005.
                    type = 3;
                    didLeaveInfo = new DidLeaveInfo();
                    didLeaveInfo.confId = json.optInt("MtcConfIdKey");
                    didLeaveInfo.reason = 2005;
                } else if (TextUtils.equals(name, "MtcConf2JoinedNotification")) {
                    // isDelivery is true when the joining user's URI equals the conference's
                    // DeliveryURI property; members holds that single URI and isUserUri marks it
                    // so.
                    String userUri = json.optString("MtcConfUserUriKey");
                    int confId = json.optInt("MtcConfIdKey");
                    String deliveryUri = MtcConf.Mtc_ConfGetProp(confId, "DeliveryURI");
                    type = 16;
                    joinedInfo = new JoinedInfo();
                    joinedInfo.isUserUri = true;
                    joinedInfo.confId = confId;
                    joinedInfo.isDelivery = TextUtils.equals(deliveryUri, userUri);
                    joinedInfo.members = userUri;
                } else if (TextUtils.equals(name, "MtcConf2VolumeChangedNotification")) {
                    // Builds a map from user id to volume, type 19, with number read as long.
                    type = 19;
                    volumeChangedInfo = new VolumeChangedInfo();
                    volumeChangedInfo.confId = json.optInt("MtcConfIdKey");
                    volumeChangedInfo.number = json.optLong("MtcConfNumberKey");
                    volumeChangedInfo.volumes = new HashMap<>();
                    JSONArray volumeArray = json.optJSONArray("MtcConfPartpVolumeLstKey");
                    for (int i = 0; i < volumeArray.length(); i++) {
                        JSONObject volumeJson = volumeArray.getJSONObject(i);
                        // Entries are keyed by user id, so two entries that resolve to the same id
                        // keep only the later volume: [(a,10),(a,30)] leaves a mapped to 30.
                        volumeChangedInfo.volumes.put(
                                SdkCoreEngine.getInstance().getUserId(volumeJson.optString("MtcConfUserUriKey")),
                                volumeJson.optInt("MtcConfVolumeKey"));
                    }
                } else if (TextUtils.equals(name, "MtcConf2ChangeRoleOkNotification")) {
                    // Carries no payload and leaves the type unset
                } else if (TextUtils.equals(name, "MtcConf2ChangeRoleDidFailNotification")) {
                    // The fail reason is kept as the detail text only, type 48.
                    type = 48;
                    changeRoleFailInfo = new ChangeRoleFailInfo();
                    changeRoleFailInfo.detailReason = json.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2MuteUserOkNotification")) {
                    // Mute and unmute share the codes 40 for ok and 41 for fail, so type alone
                    // cannot tell them apart; neither carries data.
                    type = 40;
                } else if (TextUtils.equals(name, "MtcConf2MuteUserDidFailNotification")) {
                    type = 41;
                } else if (TextUtils.equals(name, "MtcConf2UnmuteUserOkNotification")) {
                    type = 40;
                } else if (TextUtils.equals(name, "MtcConf2UnmuteUserDidFailNotification")) {
                    type = 41;
                } else if (TextUtils.equals(name, "MtcConf2LockOkNotification")) {
                    // Lock uses 12 and 13 while unlock uses 33 and 34; none carries data.
                    type = 12;
                } else if (TextUtils.equals(name, "MtcConf2LockDidFailNotification")) {
                    type = 13;
                } else if (TextUtils.equals(name, "MtcConf2UnlockOkNotification")) {
                    type = 33;
                } else if (TextUtils.equals(name, "MtcConf2UnlockDidFailNotification")) {
                    type = 34;
                } else if (TextUtils.equals(name, "MtcConf2DelayOkNotification")) {
                    // Delay ok and fail are 14 and 15 with no data.
                    type = 14;
                } else if (TextUtils.equals(name, "MtcConf2DelayDidFailNotification")) {
                    type = 15;
                } else if (name.equals("MtcConf2ReserveOkNotification")) {
                    // Reserve ok and fail share type 4; ok tells them apart, confId is kept as
                    // text, and confUuid falls back to "".
                    type = 4;
                    reserveInfo = new ReserveInfo();
                    reserveInfo.ok = true;
                    reserveInfo.confId = json.optString("confId");
                    reserveInfo.confUuid = json.optString("confUuid", "");
                } else if (name.equals("MtcConf2ReserveDidFailNotification")) {
                    // On failure only reason is read; confId and confUuid stay null.
                    type = 4;
                    reserveInfo = new ReserveInfo();
                    reserveInfo.ok = false;
                    reserveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (name.equals("MtcConf2CancelReservationOkNotification")) {
                    type = 6;
                    cancelReservationOkInfo = new CancelReservationOkInfo();
                    // The -1 fallback lets callers tell an absent number from a real 0.
                    cancelReservationOkInfo.number = json.optLong("MtcConfNumberKey", -1L);
                } else if (name.equals("MtcConf2CancelReservationDidFailNotification")) {
                    type = 7;
                    cancelReservationFailInfo = new CancelReservationFailInfo();
                    cancelReservationFailInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (name.equals("MtcConf2EditReserveOkNotification")) {
                    type = 8;
                    editReserveOkInfo = new EditReserveOkInfo();
                    // Same -1 fallback as above, with confUuid falling back to "".
                    editReserveOkInfo.number = json.optLong("MtcConfNumberKey", -1L);
                    editReserveOkInfo.confUuid = json.optString("confUuid", "");
                } else if (name.equals("MtcConf2EditReserveDidFailNotification")) {
                    // Edit-reserve failure carries no data, type 9.
                    type = 9;
                } else if (name.equals("MtcConf2RefreshOkNotification")) {
                    // Collects conference entries as JSON text strings, type 10; an exception
                    // midway leaves the lists with the entries added so far.
                    type = 10;
                    refreshOkInfo = new RefreshOkInfo();
                    refreshOkInfo.updateTime = json.optLong("MtcConfUpdateTimeKey");
                    // optString returns an array value as its JSON text, which is parsed again
                    // here; an absent key gives "" and skips the loop.
                    String list = json.optString("MtcConfListKey");
                    if (!TextUtils.isEmpty(list)) {
                        JSONArray array = new JSONArray(list);
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is stored back as its JSON text, so {"id":5} becomes
                            // the string {"id":5}; a non-object element throws and ends parsing.
                            refreshOkInfo.conferences.add(array.getJSONObject(i).toString());
                        }
                    }
                    // Added entries go into the same conferences list after the listed ones, so
                    // callers cannot tell them apart.
                    String addedList = json.optString("MtcConfAddedListKey");
                    if (!TextUtils.isEmpty(addedList)) {
                        JSONArray array = new JSONArray(addedList);
                        for (int i = 0; i < array.length(); i++) {
                            refreshOkInfo.conferences.add(array.getJSONObject(i).toString());
                        }
                    }
                    String updatedList = json.optString("MtcConfUpdatedListKey");
                    if (!TextUtils.isEmpty(updatedList)) {
                        JSONArray array = new JSONArray(updatedList);
                        for (int i = 0; i < array.length(); i++) {
                            refreshOkInfo.updatedConferences.add(array.getJSONObject(i).toString());
                        }
                    }
                    String removedList = json.optString("MtcConfRemovedListKey");
                    if (!TextUtils.isEmpty(removedList)) {
                        JSONArray array = new JSONArray(removedList);
                        for (int i = 0; i < array.length(); i++) {
                            // getString turns numbers into text, so [12,"ab"] gives removedIds
                            // "12" and "ab".
                            refreshOkInfo.removedIds.add(array.getString(i));
                        }
                    }
                } else if (name.equals("MtcConf2RefreshDidFailNotification")) {
                    // Refresh failure is type 11 with no data.
                    type = 11;
                } else if (name.equals("MtcConf2InviteOkNotification")) {
                    // Invite, change chairman and set-ex-config each have an ok/fail pair, 20 to
                    // 25, with no data.
                    type = 20;
                } else if (name.equals("MtcConf2InviteDidFailNotification")) {
                    type = 21;
                } else if (name.equals("MtcConf2ChangeChairmanOkNotification")) {
                    type = 22;
                } else if (name.equals("MtcConf2ChangeChairmanDidFailNotification")) {
                    type = 23;
                } else if (name.equals("MtcConf2SetExCfgOkNotification")) {
                    type = 24;
                } else if (name.equals("MtcConf2SetExCfgDidFailNotification")) {
                    type = 25;
                } else if (TextUtils.equals(name, "MtcConf2PropertyChangedNotfication")) {
                    // Property changes keep title, screen fields, raw data text and screen status,
                    // type 29.
                    type = 29;
                    propertyChangedInfo = new PropertyChangedInfo();
                    propertyChangedInfo.confId = json.optInt("MtcConfIdKey");
                    propertyChangedInfo.number = json.optLong("MtcConfNumberKey");
                    propertyChangedInfo.title = json.optString("MtcConfTitleKey");
                    propertyChangedInfo.screenUserUri = json.optString("MtcConfScreenUserKey");
                    // As in the join paths, screen id and URI are looked up only for a named
                    // screen user.
                    if (!TextUtils.isEmpty(propertyChangedInfo.screenUserUri)) {
                        propertyChangedInfo.screenUserId =
                                SdkCoreEngine.getInstance().getUserId(propertyChangedInfo.screenUserUri);
                        propertyChangedInfo.screenUri =
                                MtcConf.Mtc_ConfGetProp(propertyChangedInfo.confId, "ScreenURI");
                    }
                    // data stays the raw text here, while the ConfQueryNotification version splits
                    // it into a map.
                    propertyChangedInfo.data = json.optString("MtcConfDataKey");
                    propertyChangedInfo.screenStatus = json.optInt("MtcConfScreenStatusKey");
                } else if (TextUtils.equals(name, "MtcConf2DataReceivedNotification")
                        || TextUtils.equals(name, "MtcConfBypassDataReceivedNotification")
                        || TextUtils.equals(name, "MtcConf2TextReceivedNotification")) {
                    // The three received-data names share type 26 and one info object.
                    type = 26;
                    dataReceivedInfo = new DataReceivedInfo();
                    dataReceivedInfo.confId = json.optInt("MtcConfIdKey");
                    // The text variant fixes dataType to "text" and sets userId from the sender
                    // URI; the other two read type and content keys and leave userId null.
                    if (TextUtils.equals(name, "MtcConf2TextReceivedNotification")) {
                        dataReceivedInfo.dataType = "text";
                        dataReceivedInfo.userId =
                                SdkCoreEngine.getInstance().getUserId(json.optString("MtcConfUserUriKey"));
                        dataReceivedInfo.content = json.optString("MtcConfTextKey");
                    } else {
                        dataReceivedInfo.dataType = json.optString("MtcConfDataTypeKey");
                        dataReceivedInfo.content = json.optString("MtcConfDataContentKey");
                    }
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteOkNotification")) {
                    // Delivery invite results from the MtcSgw names are 27 and 28 with no data.
                    type = 27;
                } else if (TextUtils.equals(name, "MtcSgwDeliInviteDidFailNotification")) {
                    type = 28;
                } else if (TextUtils.equals(name, "MtcConf2QueryOkNotification")) {
                    // Query ok keeps the list and count as text exactly as optString returns them,
                    // type 31.
                    type = 31;
                    queryInfo = new QueryInfo();
                    queryInfo.list = json.optString("MtcConfListKey");
                    queryInfo.count = json.optString("MtcConfCountKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryDidFailNotification")) {
                    type = 32;
                } else if (TextUtils.equals(name, "MtcConf2QueryReservedOkNotification")) {
                    // Reserved query keeps only the detail text, type 35.
                    type = 35;
                    queryReservedInfo = new QueryReservedInfo();
                    queryReservedInfo.detail = json.optString("MtcConfDetailKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryReservedDidFailNotification")) {
                    type = 36;
                } else if (TextUtils.equals(name, "MtcConf2QueryGoingOkNotification")) {
                    // Going and by-id queries, ok and fail alike, share type 37 and
                    // queryGoingInfo, with ok marking the outcome.
                    type = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.ok = true;
                    // getString throws when the detail key is absent, which ends parsing with ok
                    // true and both fields null.
                    String detail = json.getString("MtcConfDetailKey");
                    JSONObject detailJson = new JSONObject(detail);
                    // If the detail holds both keys they are split; otherwise the whole detail
                    // text becomes conference. {"conference":{}} alone gives conference = the full
                    // detail text and memberList null.
                    if (detailJson.has("conference") && detailJson.has("memberList")) {
                        queryGoingInfo.conference = detailJson.getString("conference");
                        queryGoingInfo.memberList = detailJson.getString("memberList");
                    } else {
                        queryGoingInfo.conference = json.getString("MtcConfDetailKey");
                    }
                } else if (TextUtils.equals(name, "MtcConf2QueryGoingDidFailNotification")) {
                    // Failures keep only the reason code, with ok false.
                    type = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.ok = false;
                    queryGoingInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2QueryByIdOkNotification")) {
                    type = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.ok = true;
                    // Unlike the going query, both keys are required here; a missing one throws,
                    // leaving conference or memberList null.
                    String detail = json.getString("MtcConfDetailKey");
                    System.out.print("JCNotify MtcConf2QueryByIdOkNotification" + detail);
                    JSONObject detailJson = new JSONObject(detail);
                    queryGoingInfo.conference = detailJson.getString("conference");
                    queryGoingInfo.memberList = detailJson.getString("memberList");
                } else if (TextUtils.equals(name, "MtcConf2QueryByIdDidFailNotification")) {
                    type = 37;
                    queryGoingInfo = new QueryGoingInfo();
                    queryGoingInfo.ok = false;
                    queryGoingInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConf2TerminateDidFailNotification")) {
                    // getString also accepts numeric values as text, and parseInt reads them; a
                    // missing key throws JSONException and leaves both fields 0.
                    type = 39;
                    terminateFailInfo = new TerminateFailInfo();
                    terminateFailInfo.confId = Integer.parseInt(json.getString("MtcConfIdKey"));
                    terminateFailInfo.reason = Integer.parseInt(json.getString("MtcConfReasonKey"));
                } else if (TextUtils.equals(name, "MtcConf2NetworkStatusChangedNotification")) {
                    // The members list is created before the array is read, so a missing status
                    // array ends parsing with an empty list, not null.
                    type = 46;
                    networkStatusInfo = new NetworkStatusInfo();
                    networkStatusInfo.members = new ArrayList<>();
                    networkStatusInfo.confId = json.optInt("MtcConfIdKey");
                    networkStatusInfo.number = json.optInt("MtcConfNumberKey");
                    JSONArray statusArray = json.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < statusArray.length(); i++) {
                        JSONObject statusJson = statusArray.getJSONObject(i);
                        MemberNetworkStatus status = new MemberNetworkStatus();
                        // Each entry's URI is turned into a user id; status and upstream flag
                        // default to 0 and false.
                        status.userId = SdkCoreEngine.getInstance().getUserId(statusJson.optString("MtcConfUserUriKey"));
                        status.status = statusJson.optInt("MtcConfNetworkStatusKey");
                        status.isUpstream = statusJson.optBoolean("MtcConfIsUpstreamKey");
                        networkStatusInfo.members.add(status);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Parses names that start with MtcConf but not MtcConf2, with its own type codes 1 to 19.
     * Compared with ConfNotification, numbers are int, participants are full Participant objects,
     * and conference data is split into string maps.
     */
    public class ConfQueryNotification implements MtcConfConstants, MtcSgwConstants {
        public class InviteReceivedInfo {
            public String confUri;
            public Participant inviter;
            public String customSerial;
        }

        public class MemberNetworkStatus {
            public String userId;
            public int status;
            public boolean isUpstream;
        }

        public class NetworkStatusInfo {
            public int confId;
            public int number;
            public List<MemberNetworkStatus> members;
        }

        public class DataReceivedInfo {
            public int confId;
            public String dataType;
            public String userId;
            public String content;
        }

        public class PropertyChangedInfo {
            public int confId;
            public int number;
            public String title;
            public String screenUserUri;
            public String screenUserId;
            public String screenUri;
            public Map<String, String> data = new HashMap<>();
        }

        public class ErrorInfo {
            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class VolumeChangedInfo {
            public int confId;
            public int number;
            public Map<String, Integer> volumes;
        }

        public class ParticipantChangedInfo {
            public int confId;
            public int number;
            public String userUri;
            public String userId;
            public int state;
            public int role;
            public String displayName;
        }

        public class LeavedInfo {
            public int confId;
            public int number;
            public Participant participant;
        }

        public class JoinedInfo {
            public int confId;
            public int number;
            public Participant participant;
        }

        public class QueryFailInfo {
            public int reason;
            public String detailReason;
        }

        public class QueryOkInfo {
            public int number;
            public int capacity;
            public String title;
            public boolean isVideo;
            public RegionInfo region;
            public int clientCount;
            public List<String> members = new ArrayList<>();
        }

        public class CancelReservationInfo {
            public int number;
            public int reason;
            public String detailReason;
        }

        public class DidLeaveInfo {
            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class JoinFailInfo {
            public int confId;
            public int number;
            public int event;
            public int reason;
        }

        public class JoinOkInfo {
            public String confUri;
            public int confId;
            public int number;
            public int viewMode;
            public int qualityGrade;
            public boolean videoSquare;
            public String title;
            public String deliveryUri;
            public String screenUserUri;
            public String screenUserId;
            public String screenUri;
            public RegionInfo region;
            public String data;
            public List<Participant> participants;
            public Map<String, String> properties = new HashMap<>();
        }

        /**
         * Shared by the join-ok list, joined, leaved and invite cases; each case fills only the
         * fields its payload has.
         */
        public class Participant {
            public String userId;
            public String userUri;
            public String displayName;
            public int state;
            public int role;
        }

        /**
         * Filled from the top-level region keys of query-ok and join-ok payloads.
         */
        public class RegionInfo {
            public int id;
            public String name;
            public String desc;
        }

        public int type;
        public QueryOkInfo queryOkInfo;
        public QueryFailInfo queryFailInfo;
        public JoinOkInfo joinOkInfo;
        public JoinFailInfo joinFailInfo;
        public JoinedInfo joinedInfo;
        public DidLeaveInfo didLeaveInfo;
        public CancelReservationInfo cancelReservationInfo;
        public LeavedInfo leavedInfo;
        public ParticipantChangedInfo participantChangedInfo;
        public VolumeChangedInfo volumeChangedInfo;
        public ErrorInfo errorInfo;
        public PropertyChangedInfo propertyChangedInfo;
        public InviteReceivedInfo inviteReceivedInfo;
        public NetworkStatusInfo networkStatusInfo;
        public DataReceivedInfo dataReceivedInfo;

        /**
         * Same parse shape as ConfNotification: "{}" for empty content, one outer try, and type 0
         * when no name matches.
         */
        public ConfQueryNotification(String name, String content) {
            type = 0;
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
                if (TextUtils.equals(name, "MtcConfQueryOkNotification")) {
                    // Query ok is type 4; region is always created, with 0 and "" for absent keys.
                    type = 4;
                    queryOkInfo = new QueryOkInfo();
                    queryOkInfo.number = json.optInt("MtcConfNumberKey");
                    queryOkInfo.capacity = json.optInt("MtcConfCapacityKey");
                    queryOkInfo.title = json.optString("MtcConfTitleKey");
                    queryOkInfo.isVideo = json.optBoolean("MtcConfIsVideoKey");
                    queryOkInfo.region = new RegionInfo();
                    queryOkInfo.region.id = json.optInt("MtcRegionIdKey");
                    queryOkInfo.region.name = json.optString("MtcRegionNameKey");
                    queryOkInfo.region.desc = json.optString("MtcRegionDescKey");
                    queryOkInfo.clientCount = json.optInt("MtcConfClientCountKey");
                    // The member list is required; when it is missing the exception ends parsing
                    // after the scalar fields and region are set.
                    JSONArray memberArray = json.getJSONArray("MtcConfMemberListKey");
                    for (int i = 0; i < memberArray.length(); i++) {
                        // getString converts each entry to text before getUserId maps it to a user
                        // id.
                        queryOkInfo.members.add(SdkCoreEngine.getInstance().getUserId(memberArray.getString(i)));
                    }
                } else if (TextUtils.equals(name, "MtcConfQueryDidFailNotification")) {
                    type = 5;
                    queryFailInfo = new QueryFailInfo();
                    queryFailInfo.reason = json.optInt("MtcConfReasonKey");
                    queryFailInfo.detailReason = json.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")) {
                    // Join ok is type 1 and fills conference fields, region, raw data,
                    // participants and a data map.
                    type = 1;
                    joinOkInfo = new JoinOkInfo();
                    joinOkInfo.confUri = json.optString("MtcConfUriKey");
                    joinOkInfo.confId = json.optInt("MtcConfIdKey");
                    joinOkInfo.number = json.optInt("MtcConfNumberKey");
                    joinOkInfo.viewMode = json.optInt("MtcConfViewModeKey");
                    joinOkInfo.qualityGrade = json.optInt("MtcConfQualityGradeKey");
                    joinOkInfo.videoSquare = json.optBoolean("MtcConfVideoSquareKey");
                    joinOkInfo.title = json.optString("MtcConfTitleKey");
                    joinOkInfo.screenUserUri = json.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(joinOkInfo.screenUserUri)) {
                        joinOkInfo.screenUserId = SdkCoreEngine.getInstance().getUserId(joinOkInfo.screenUserUri);
                        joinOkInfo.screenUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "ScreenURI");
                    }
                    joinOkInfo.region = new RegionInfo();
                    joinOkInfo.region.id = json.optInt("MtcRegionIdKey");
                    joinOkInfo.region.name = json.optString("MtcRegionNameKey");
                    joinOkInfo.region.desc = json.optString("MtcRegionDescKey");
                    joinOkInfo.data = json.optString("MtcConfDataKey");
                    joinOkInfo.participants = new ArrayList<>();
                    // The delivery URI is stored but not compared with participants here.
                    joinOkInfo.deliveryUri = MtcConf.Mtc_ConfGetProp(joinOkInfo.confId, "DeliveryURI");
                    // A missing participant list throws, which ends parsing and also skips the
                    // data map below.
                    JSONArray participantArray = json.getJSONArray("MtcConfPartpLstKey");
                    for (int i = 0; i < participantArray.length(); i++) {
                        JSONObject participantJson = participantArray.getJSONObject(i);
                        Participant participant = new Participant();
                        participant.userUri = participantJson.optString("MtcConfUserUriKey");
                        participant.userId = SdkCoreEngine.getInstance().getUserId(participant.userUri);
                        participant.displayName = participantJson.optString("MtcConfDisplayNameKey");
                        participant.state = participantJson.optInt("MtcConfStateKey");
                        participant.role = participantJson.optInt("MtcConfRoleKey");
                        // A display name equal to the URI is replaced by the user id, so a
                        // URI-only participant shows its id.
                        if (TextUtils.equals(participant.displayName, participant.userUri)) {
                            participant.displayName = participant.userId;
                        }
                        joinOkInfo.participants.add(participant);
                    }
                    // Each data value is stored in its string form, so MtcConfDataKey is expected to
                    // hold a JSON object. The raw text is also kept in data.
                    try {
                        JSONObject dataJson = new JSONObject(json.getString("MtcConfDataKey"));
                        Iterator<String> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // With data {"lock":true,"n":2} the map gets lock → "true" and n →
                            // "2".
                            joinOkInfo.properties.put(key, dataJson.getString(key));
                        }
                    } catch (JSONException e2) {
                        // Conference data is optional and may not be a JSON object
                    }
                } else if (TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
                    // Join failure is type 2 with id, number, event and reason.
                    type = 2;
                    joinFailInfo = new JoinFailInfo();
                    joinFailInfo.confId = json.optInt("MtcConfIdKey");
                    joinFailInfo.number = json.optInt("MtcConfNumberKey");
                    joinFailInfo.event = json.optInt("MtcConfEventKey");
                    joinFailInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfJoinedNotification")) {
                    // A joined participant is type 6 and built like a join-ok list entry.
                    type = 6;
                    joinedInfo = new JoinedInfo();
                    joinedInfo.participant = new Participant();
                    joinedInfo.confId = json.optInt("MtcConfIdKey");
                    joinedInfo.number = json.optInt("MtcConfNumberKey");
                    joinedInfo.participant.userUri = json.optString("MtcConfUserUriKey");
                    joinedInfo.participant.userId =
                            SdkCoreEngine.getInstance().getUserId(joinedInfo.participant.userUri);
                    joinedInfo.participant.displayName = json.optString("MtcConfDisplayNameKey");
                    joinedInfo.participant.state = json.optInt("MtcConfStateKey");
                    joinedInfo.participant.role = json.optInt("MtcConfRoleKey");
                    if (TextUtils.equals(joinedInfo.participant.displayName, joinedInfo.participant.userUri)) {
                        joinedInfo.participant.displayName = joinedInfo.participant.userId;
                    }
                } else if (TextUtils.equals(name, "MtcConfDidLeaveNotification")) {
                    // Own leave is type 3; error notifications get their own type 10 here.
                    type = 3;
                    didLeaveInfo = new DidLeaveInfo();
                    didLeaveInfo.confId = json.optInt("MtcConfIdKey");
                    didLeaveInfo.number = json.optInt("MtcConfNumberKey");
                    didLeaveInfo.event = json.optInt("MtcConfEventKey");
                    didLeaveInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfCancelReservationOkNotification")) {
                    // Cancel ok (15) and fail (16) share CancelReservationInfo; only the fail case
                    // sets reason and detail.
                    type = 15;
                    cancelReservationInfo = new CancelReservationInfo();
                    cancelReservationInfo.number = json.optInt("MtcConfNumberKey");
                } else if (TextUtils.equals(name, "MtcConfCancelReservationDidFailNotification")) {
                    type = 16;
                    cancelReservationInfo = new CancelReservationInfo();
                    cancelReservationInfo.number = json.optInt("MtcConfNumberKey");
                    cancelReservationInfo.reason = json.optInt("MtcConfReasonKey");
                    cancelReservationInfo.detailReason = json.optString("MtcConfDetailReasonKey");
                } else if (TextUtils.equals(name, "MtcConfLeavedNotification")) {
                    // A leaving participant is type 7 and carries only its URI and user id;
                    // display name, state and role keep defaults.
                    type = 7;
                    leavedInfo = new LeavedInfo();
                    leavedInfo.participant = new Participant();
                    leavedInfo.confId = json.optInt("MtcConfIdKey");
                    leavedInfo.number = json.optInt("MtcConfNumberKey");
                    leavedInfo.participant.userUri = json.optString("MtcConfUserUriKey");
                    leavedInfo.participant.userId =
                            SdkCoreEngine.getInstance().getUserId(leavedInfo.participant.userUri);
                } else if (TextUtils.equals(name, "MtcConfParticipantChangedNotification")) {
                    // A participant change is type 8 with the same display name fallback as joins.
                    type = 8;
                    participantChangedInfo = new ParticipantChangedInfo();
                    participantChangedInfo.confId = json.optInt("MtcConfIdKey");
                    participantChangedInfo.number = json.optInt("MtcConfNumberKey");
                    participantChangedInfo.userUri = json.optString("MtcConfUserUriKey");
                    participantChangedInfo.userId =
                            SdkCoreEngine.getInstance().getUserId(participantChangedInfo.userUri);
                    participantChangedInfo.displayName = json.optString("MtcConfDisplayNameKey");
                    participantChangedInfo.state = json.optInt("MtcConfStateKey");
                    participantChangedInfo.role = json.optInt("MtcConfRoleKey");
                    if (TextUtils.equals(participantChangedInfo.displayName, participantChangedInfo.userUri)) {
                        participantChangedInfo.displayName = participantChangedInfo.userId;
                    }
                } else if (TextUtils.equals(name, "MtcConfVolumeChangedNotification")) {
                    // Volume change is type 9 with the same map filling as ConfNotification, later
                    // duplicate ids overwriting earlier ones.
                    type = 9;
                    volumeChangedInfo = new VolumeChangedInfo();
                    volumeChangedInfo.confId = json.optInt("MtcConfIdKey");
                    volumeChangedInfo.number = json.optInt("MtcConfNumberKey");
                    volumeChangedInfo.volumes = new HashMap<>();
                    JSONArray volumeArray = json.optJSONArray("MtcConfPartpVolumeLstKey");
                    for (int i = 0; i < volumeArray.length(); i++) {
                        JSONObject volumeJson = volumeArray.getJSONObject(i);
                        volumeChangedInfo.volumes.put(
                                SdkCoreEngine.getInstance().getUserId(volumeJson.optString("MtcConfUserUriKey")),
                                volumeJson.optInt("MtcConfVolumeKey"));
                    }
                } else if (TextUtils.equals(name, "MtcConfErrorNotification")) {
                    // Errors keep event and reason in a separate ErrorInfo, type 10.
                    type = 10;
                    errorInfo = new ErrorInfo();
                    errorInfo.confId = json.optInt("MtcConfIdKey");
                    errorInfo.number = json.optInt("MtcConfNumberKey");
                    errorInfo.event = json.optInt("MtcConfEventKey");
                    errorInfo.reason = json.optInt("MtcConfReasonKey");
                } else if (TextUtils.equals(name, "MtcConfPropertyChangedNotfication")) {
                    // Property change is type 11; screen fields are resolved as on join, and data
                    // is split into a string map below.
                    type = 11;
                    propertyChangedInfo = new PropertyChangedInfo();
                    propertyChangedInfo.confId = json.optInt("MtcConfIdKey");
                    propertyChangedInfo.number = json.optInt("MtcConfNumberKey");
                    propertyChangedInfo.title = json.optString("MtcConfTitleKey");
                    propertyChangedInfo.screenUserUri = json.optString("MtcConfScreenUserKey");
                    if (!TextUtils.isEmpty(propertyChangedInfo.screenUserUri)) {
                        propertyChangedInfo.screenUserId =
                                SdkCoreEngine.getInstance().getUserId(propertyChangedInfo.screenUserUri);
                        propertyChangedInfo.screenUri =
                                MtcConf.Mtc_ConfGetProp(propertyChangedInfo.confId, "ScreenURI");
                    }
                    try {
                        JSONObject dataJson = new JSONObject(json.getString("MtcConfDataKey"));
                        Iterator<String> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            propertyChangedInfo.data.put(key, dataJson.getString(key));
                        }
                    } catch (JSONException e2) {
                        // Conference data is optional and may not be a JSON object
                    }
                } else if (TextUtils.equals(name, "MtcConfDataReceivedNotification")
                        || TextUtils.equals(name, "MtcConfBypassDataReceivedNotification")
                        || TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                    // The three received-data names share type 12, and only the text variant sets
                    // userId.
                    type = 12;
                    dataReceivedInfo = new DataReceivedInfo();
                    dataReceivedInfo.confId = json.optInt("MtcConfIdKey");
                    if (TextUtils.equals(name, "MtcConfTextReceivedNotification")) {
                        dataReceivedInfo.dataType = "text";
                        dataReceivedInfo.userId =
                                SdkCoreEngine.getInstance().getUserId(json.optString("MtcConfUserUriKey"));
                        dataReceivedInfo.content = json.optString("MtcConfTextKey");
                    } else {
                        dataReceivedInfo.dataType = json.optString("MtcConfDataTypeKey");
                        dataReceivedInfo.content = json.optString("MtcConfDataContentKey");
                    }
                } else if ("MtcConfInviteReceivedNotification".equals(name)) {
                    // An invite is type 18; the inviter's URI and id come from the top-level
                    // payload.
                    type = 18;
                    inviteReceivedInfo = new InviteReceivedInfo();
                    inviteReceivedInfo.confUri = json.optString("MtcConfUriKey");
                    Participant inviter = new Participant();
                    inviter.userUri = json.optString("MtcConfUserUriKey");
                    inviter.userId = SdkCoreEngine.getInstance().getUserId(inviter.userUri);
                    inviteReceivedInfo.inviter = inviter;
                    JSONArray participantArray = json.getJSONArray("MtcConfPartpLstKey");
                    // Only the first participant entry is read for the display name and
                    // CustomSerial; with an empty list both stay null.
                    if (participantArray.length() > 0) {
                        JSONObject participantJson = participantArray.getJSONObject(0);
                        inviter.displayName = participantJson.optString("MtcConfDisplayNameKey");
                        if (TextUtils.equals(inviter.displayName, inviter.userUri)) {
                            inviter.displayName = inviter.userId;
                        }
                        inviteReceivedInfo.customSerial = participantJson.optString("CustomSerial");
                    }
                } else if ("MtcConfCancelReceivedNotification".equals(name)) {
                    // A cancelled invite is type 19 with no data.
                    type = 19;
                } else if (TextUtils.equals(name, "MtcConfNetworkStatusChangedNotification")) {
                    // Network status is type 17 and is built like ConfNotification's version.
                    type = 17;
                    networkStatusInfo = new NetworkStatusInfo();
                    networkStatusInfo.members = new ArrayList<>();
                    networkStatusInfo.confId = json.optInt("MtcConfIdKey");
                    networkStatusInfo.number = json.optInt("MtcConfNumberKey");
                    JSONArray statusArray = json.getJSONArray("MtcConfPartpNetworkStatusListKey");
                    for (int i = 0; i < statusArray.length(); i++) {
                        JSONObject statusJson = statusArray.getJSONObject(i);
                        MemberNetworkStatus status = new MemberNetworkStatus();
                        status.userId = SdkCoreEngine.getInstance().getUserId(statusJson.optString("MtcConfUserUriKey"));
                        status.status = statusJson.optInt("MtcConfNetworkStatusKey");
                        status.isUpstream = statusJson.optBoolean("MtcConfIsUpstreamKey");
                        networkStatusInfo.members.add(status);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Parses message names into 1 for send ok, 2 for send fail and 3 for a received message,
     * keeping 0 for any other name; the send info classes carry no fields.
     */
    public class ImNotification implements MtcImConstants {
        public class ReceivedInfo {
            public String userId;
            // Only set for category 2
            public String categoryLabel;
            public long time;
            public int category;
            public String infoType;
            public String content;
            public String displayName;
            public String userData;
            public String label;
            public long msgId;
        }

        public class SendFailInfo {
        }

        public class SendOkInfo {
        }

        public int type = 0;
        public SendOkInfo sendOkInfo;
        public SendFailInfo sendFailInfo;
        public ReceivedInfo receivedInfo;

        /**
         * Empty content becomes "{}", so a received message without a payload still gives an
         * object with defaults.
         */
        public ImNotification(String name, String content) {
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
                if (TextUtils.equals(name, "MtcImSendInfoOkNotification")) {
                    type = 1;
                    sendOkInfo = new SendOkInfo();
                } else if (TextUtils.equals(name, "MtcImSendInfoDidFailNotification")) {
                    type = 2;
                    sendFailInfo = new SendFailInfo();
                } else if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                    type = 3;
                    receivedInfo = new ReceivedInfo();
                    // The sender URI is turned into a user id; an absent key passes "" to
                    // getUserId.
                    receivedInfo.userId = SdkCoreEngine.getInstance().getUserId(json.optString("MtcImUserUriKey"));
                    receivedInfo.content = json.optString("MtcImInfoContentKey");
                    receivedInfo.time = json.optLong("MtcImTimeKey");
                    receivedInfo.displayName = json.optString("MtcImDisplayNameKey");
                    receivedInfo.infoType = json.optString("MtcImInfoTypeKey");
                    receivedInfo.userData = json.optString("MtcImUserDataKey");
                    receivedInfo.category = json.optInt("MtcImCategoryKey");
                    // categoryLabel and label read the same key; label is always set, while
                    // categoryLabel stays null unless category is 2.
                    receivedInfo.categoryLabel = receivedInfo.category == 2 ? json.optString("MtcImLabelKey") : null;
                    receivedInfo.label = json.optString("MtcImLabelKey");
                    receivedInfo.msgId = json.optLong("MtcImMsgIdKey");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Parses MtcFs2 names: progress for upload or download is 1, upload ok 2 and fail 3, download
     * ok 4 and fail 5; 0 for other names.
     */
    public class FsNotification implements MtcFs2Constants, MtcFsConstants {
        public class DownloadFailInfo {
            public int statusCode;
        }

        public class DownloadOkInfo {
        }

        public class UploadFailInfo {
            public int statusCode;
        }

        public class UploadOkInfo {
            public String linkUri;
        }

        public class ProgressInfo {
            public int progress;
        }

        public int type = 0;
        public ProgressInfo progressInfo;
        public UploadOkInfo uploadOkInfo;
        public UploadFailInfo uploadFailInfo;
        public DownloadOkInfo downloadOkInfo;
        public DownloadFailInfo downloadFailInfo;

        /**
         * Two separate if chains run in turn on the same name; no name matches both, so the type
         * set by the first chain stands.
         */
        public FsNotification(String name, String content) {
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
                // Progress uses optInt, so an absent value reads as 0.
                if (TextUtils.equals(name, "MtcFs2UploadProgressNotification")) {
                    type = 1;
                    progressInfo = new ProgressInfo();
                    progressInfo.progress = json.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(name, "MtcFs2UploadOkNotification")) {
                    type = 2;
                    uploadOkInfo = new UploadOkInfo();
                    // The upload link is "" when absent.
                    uploadOkInfo.linkUri = json.optString("MtcFsLinkUriKey");
                } else if (TextUtils.equals(name, "MtcFs2UploadDidFailNotification")) {
                    type = 3;
                    uploadFailInfo = new UploadFailInfo();
                    uploadFailInfo.statusCode = json.optInt("MtcFsStatusCodeKey");
                }
                // This chain runs even after an upload name matched above; the download progress
                // case reuses type 1 and ProgressInfo.
                if (TextUtils.equals(name, "MtcFs2DownloadProgressNotification")) {
                    type = 1;
                    progressInfo = new ProgressInfo();
                    progressInfo.progress = json.optInt("MtcFsProgressKey");
                } else if (TextUtils.equals(name, "MtcFs2DownloadOkNotification")) {
                    type = 4;
                    downloadOkInfo = new DownloadOkInfo();
                } else if (TextUtils.equals(name, "MtcFs2DownloadDidFailNotification")) {
                    type = 5;
                    downloadFailInfo = new DownloadFailInfo();
                    downloadFailInfo.statusCode = json.optInt("MtcFsStatusCodeKey");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Parses client login names: login ok 1, login fail 2, did-logout 3, logouted 4, reconnecting
     * 5, reconnect ok 6; 0 for others.
     */
    public class CliNotification implements MtcCliConstants {
        public class LoginOkInfo {
            public String uid;
        }

        public class LoginFailInfo {
            public int statusCode;
        }

        public class DidLogoutInfo {
            public int statusCode;
        }

        public class LogoutedInfo {
            public int statusCode;
        }

        public int type;
        public LoginOkInfo loginOkInfo;
        public LoginFailInfo loginFailInfo;
        public DidLogoutInfo didLogoutInfo;
        public LogoutedInfo logoutedInfo;

        /**
         * json stays null when content is null or not a JSON object; the login-ok and reconnect
         * branches do not read it.
         */
        public CliNotification(String name, String content) {
            type = 0;
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (name.equals("MtcCliServerLoginOkNotification")) {
                type = 1;
                loginOkInfo = new LoginOkInfo();
                // The uid comes from MtcUe at parse time, not from the payload.
                loginOkInfo.uid = MtcUe.Mtc_UeGetUid();
            } else if (name.equals("MtcCliServerLoginDidFailNotification")) {
                type = 2;
                loginFailInfo = new LoginFailInfo();
                // Fail and logout cases keep only the status code, 0 when absent.
                loginFailInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerDidLogoutNotification")) {
                type = 3;
                didLogoutInfo = new DidLogoutInfo();
                didLogoutInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliServerLogoutedNotification")) {
                type = 4;
                logoutedInfo = new LogoutedInfo();
                logoutedInfo.statusCode = json.optInt("MtcCliStatusCodeKey");
            } else if (name.equals("MtcCliReconnectingNotification")) {
                type = 5;
            } else if (name.equals("MtcCliReconnectOkNotification")) {
                type = 6;
            }
        }
    }

    /**
     * Parses call names; types 1 to 11 each fill one info field, and infoReceivedInfo covers both
     * call info and stream data.
     */
    public class CallNotification implements MtcCallConstants {
        public class NetworkStatusInfo {
            public long callId;
            public boolean isVideo;
            public boolean isSend;
            public int networkStatus;
            public int receiveRtt;
            public int receiveJitter;
            public int receiveLostRatio;
            public int receiveBitRate;
        }

        public class CallMissedInfo {
            public String serverId;
            public boolean isVideo;
            public long startTime;
            public String userId;
            public String peerUri;
            public String peerName;
        }

        public class VideoReceiveStatusInfo {
            public long callId;
            public int status;
        }

        public class CallInfoReceivedInfo {
            public long callId;
            // 0 for call info, 1 for stream data
            public int kind;
            public String dataName;
            public String dataValue;
        }

        public class CallAlertedInfo {
            public long callId;
            public int alertType;
        }

        public class CallTalkingInfo {
            public long callId;
        }

        public class CallConnectingInfo {
            public long callId;
            public boolean isVideo;
        }

        public class CallTryingInfo {
            public long callId;
            public String serverCallId;
        }

        public class CallTermedInfo {
            public long callId;
            public String description;
            public int statusCode;
        }

        public class CallIncomingInfo2 {
            public long callId;
            public String userId;
            public String peerUri;
            public String callName;
            public String displayName;
            public boolean hasVideo;
            public String serverCallId;
            public String userData;
        }

        public class CallDidTermInfo {
            public long callId;
            public int statusCode;
        }

        public int type = 0;
        public CallDidTermInfo didTermInfo;
        public CallTermedInfo termedInfo;
        public CallIncomingInfo2 incomingInfo;
        public CallTryingInfo tryingInfo;
        public CallTalkingInfo talkingInfo;
        public CallConnectingInfo connectingInfo;
        public CallAlertedInfo alertedInfo;
        public CallInfoReceivedInfo infoReceivedInfo;
        public VideoReceiveStatusInfo videoReceiveStatusInfo;
        public CallMissedInfo missedInfo;
        public NetworkStatusInfo networkStatusInfo;

        /**
         * type keeps its start value 0 for names not listed here.
         */
        public CallNotification(String name, String content) {
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (name.equals("MtcCallDidTermNotification")) {
                type = 1;
                didTermInfo = new CallDidTermInfo();
                // Call ids are read as long but passed to the native calls below as int.
                didTermInfo.callId = json.optLong("MtcCallIdKey");
                didTermInfo.statusCode = json.optInt("MtcCallStatusCodeKey");
            } else if (name.equals("MtcCallTermedNotification")) {
                type = 2;
                termedInfo = new CallTermedInfo();
                termedInfo.callId = json.optLong("MtcCallIdKey");
                termedInfo.statusCode = json.optInt("MtcCallStatusCodeKey");
                termedInfo.description = json.optString("MtcCallDescriptionKey");
            } else if (name.equals("MtcCallIncomingNotification")) {
                type = 3;
                incomingInfo = new CallIncomingInfo2();
                incomingInfo.callId = json.optLong("MtcCallIdKey");
                // The (int) cast keeps the low 32 bits, so a call id of 4294967298 would be read
                // by the native calls as 2.
                incomingInfo.hasVideo = MtcCall.Mtc_CallHasVideo((int) incomingInfo.callId);
                incomingInfo.callName = MtcCall.Mtc_CallGetName((int) incomingInfo.callId);
                incomingInfo.serverCallId = MtcCallExt.Mtc_CallGetServerCallId(
                        (int) incomingInfo.callId);
                incomingInfo.userData = json.optString("MtcUserDataKey");
                // Peer URI and display name are read from the native call, not from the payload.
                String peerUri = MtcCall.Mtc_CallGetPeerUri((int) incomingInfo.callId);
                String displayName = MtcCall.Mtc_CallGetPeerDisplayName((int) incomingInfo.callId);
                // With a peer URI, userId comes from it and displayName falls back to that id when
                // the native name is empty; without one, peerUri and displayName are "" and userId
                // stays null.
                if (!TextUtils.isEmpty(peerUri)) {
                    incomingInfo.peerUri = peerUri;
                    incomingInfo.userId = SdkCoreEngine.getInstance().getUserId(incomingInfo.peerUri);
                    if (!TextUtils.isEmpty(displayName)) {
                        incomingInfo.displayName = displayName;
                    } else {
                        incomingInfo.displayName = incomingInfo.userId;
                    }
                } else {
                    incomingInfo.peerUri = "";
                    incomingInfo.displayName = "";
                }
            } else if (name.equals("MtcCallTryingNotification")) {
                // Trying is type 11 and adds the server call id.
                type = 11;
                tryingInfo = new CallTryingInfo();
                tryingInfo.callId = json.optLong("MtcCallIdKey");
                tryingInfo.serverCallId =
                        MtcCallExt.Mtc_CallGetServerCallId((int) tryingInfo.callId);
            } else if (name.equals("MtcCallTalkingNotification")) {
                type = 4;
                talkingInfo = new CallTalkingInfo();
                talkingInfo.callId = json.optLong("MtcCallIdKey");
            } else if (name.equals("MtcCallConnectingNotification")) {
                type = 5;
                connectingInfo = new CallConnectingInfo();
                connectingInfo.callId = json.optLong("MtcCallIdKey");
                connectingInfo.isVideo = MtcCall.Mtc_CallHasVideo((int) connectingInfo.callId);
            } else if (name.equals("MtcCallAlertedNotification")) {
                type = 6;
                alertedInfo = new CallAlertedInfo();
                alertedInfo.callId = json.optLong("MtcCallIdKey");
                alertedInfo.alertType = json.optInt("MtcCallAlertTypeKey");
            } else if (name.equals("MtcCallInfoReceivedNotification")) {
                // Info and stream data share type 7; for info, the body goes to dataValue and
                // dataName stays null.
                type = 7;
                infoReceivedInfo = new CallInfoReceivedInfo();
                infoReceivedInfo.kind = 0;
                infoReceivedInfo.callId = json.optLong("MtcCallIdKey");
                infoReceivedInfo.dataValue = json.optString("MtcCallBodyKey");
            } else if (name.equals("MtcCallStreamDataReceivedNotification")) {
                type = 7;
                infoReceivedInfo = new CallInfoReceivedInfo();
                infoReceivedInfo.kind = 1;
                infoReceivedInfo.callId = json.optLong("MtcCallIdKey");
                infoReceivedInfo.dataName = json.optString("MtcCallDataNameKey");
                infoReceivedInfo.dataValue = json.optString("MtcCallDataValueKey");
            } else if (name.equals("MtcCallVideoReceiveStatusChangedNotification")) {
                // Video receive status is type 8 with the raw status code.
                type = 8;
                videoReceiveStatusInfo = new VideoReceiveStatusInfo();
                videoReceiveStatusInfo.callId = json.optLong("MtcCallIdKey");
                videoReceiveStatusInfo.status = json.optInt("MtcCallVideoStatusKey");
            } else if (name.equals("MtcCallMissedNotification")) {
                // A missed call is read wholly from the payload, and peerName falls back to the
                // user id when empty.
                type = 9;
                missedInfo = new CallMissedInfo();
                missedInfo.serverId = json.optString("MtcCallServerIdKey");
                missedInfo.isVideo = json.optBoolean("MtcCallIsVideoKey");
                missedInfo.startTime = json.optLong("MtcCallStartTimeKey");
                missedInfo.peerUri = json.optString("MtcCallPeerUriKey");
                missedInfo.userId = SdkCoreEngine.getInstance().getUserId(missedInfo.peerUri);
                missedInfo.peerName = json.optString("MtcCallPeerNameKey");
                if (TextUtils.isEmpty(missedInfo.peerName)) missedInfo.peerName = missedInfo.userId;
            } else if (name.equals("MtcCallNetworkStatusChangedNotification")) {
                // Network status is type 10; every measure defaults to 0 or false when absent.
                type = 10;
                networkStatusInfo = new NetworkStatusInfo();
                networkStatusInfo.callId = json.optLong("MtcCallIdKey");
                networkStatusInfo.isSend = json.optBoolean("MtcCallIsSendKey");
                networkStatusInfo.isVideo = json.optBoolean("MtcCallIsVideoKey");
                networkStatusInfo.networkStatus = json.optInt("MtcCallNetworkStatusKey");
                networkStatusInfo.receiveRtt = json.optInt("MtcCallReceiveRttKey");
                networkStatusInfo.receiveJitter = json.optInt("MtcCallReceiveJitterKey");
                networkStatusInfo.receiveLostRatio = json.optInt("MtcCallReceiveLostRatioKey");
                networkStatusInfo.receiveBitRate = json.optInt("MtcCallReceiveCurBitRateKey");
            }
        }
    }

    /**
     * Parses names starting with MtcBuddy or MtcUe: status query 1/2, then account operations in
     * ok/fail pairs 3 to 16, and account query 17/18. Most fail cases carry a reason code.
     */
    public class BuddyNotification implements MtcBuddyConstants {
        public class ReasonInfo {
            public int code;
        }

        public class PasswordInfo {
            public String password;
        }

        /**
         * Built from one status entry: the URI becomes a user id and Status defaults to 0.
         */
        public class UserStatus {
            public String userId;
            public int status;

            public UserStatus(JSONObject jo) {
                userId = SdkCoreEngine.getInstance().getUserId(jo.optString("UserUri"));
                status = jo.optInt("Status");
            }
        }

        /**
         * The list is created with the object, so a status result with no entries gives an empty
         * list.
         */
        public class UserStatusList {
            public List<UserStatus> statuses = new ArrayList<UserStatus>();
        }

        public class PropertyInfo {
            public String name;
            public String value;
        }

        int type = 0;
        public UserStatusList userStatusList;
        public ReasonInfo reasonInfo;
        public PasswordInfo passwordInfo;
        public PropertyInfo propertyInfo;

        /**
         * json stays null when content is null or not a JSON object; the status-query branch
         * parses content on its own.
         */
        public BuddyNotification(String name, String content) {
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Here content is a JSON array, so the object parse above fails and only prints; this
            // branch parses the text again as an array.
            if (name.equals("MtcBuddyQueryUsersStatusOkNotification")) {
                try {
                    userStatusList = new UserStatusList();
                    // type is set before parsing, so invalid array text still gives type 1 with
                    // whatever entries were read.
                    type = 1;
                    JSONArray ja = new JSONArray(content);
                    for (int i = 0; i < ja.length(); i++) {
                        userStatusList.statuses.add(new UserStatus(ja.optJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (name.equals("MtcBuddyQueryUsersStatusDidFailNotification")) {
                type = 2;
            } else if (name.equals("MtcUeQueryAccountOkNotification")) {
                // The account-query ok case is the one success that carries a reason code.
                type = 17;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeQueryAccountDidFailNotification")) {
                type = 18;
            } else if (name.equals("MtcUeRequestAuthCodeOkNotification")) {
                type = 3;
            } else if (name.equals("MtcUeRequestAuthCodeDidFailNotification")) {
                type = 4;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeCreateOkNotification")) {
                type = 5;
            } else if (name.equals("MtcUeCreateDidFailNotification")) {
                type = 6;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeResetPasswordOkNotification")) {
                type = 7;
            } else if (name.equals("MtcUeResetPasswordDidFailNotification")) {
                type = 8;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeChangePasswordOkNotification")) {
                type = 9;
            } else if (name.equals("MtcUeChangePasswordDidFailNotification")) {
                type = 10;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeFetchPasswordOkNotification")) {
                // Fetch-password ok keeps the password text from the payload, "" when absent.
                type = 11;
                passwordInfo = new PasswordInfo();
                passwordInfo.password = json.optString("MtcUePasswordKey");
            } else if (name.equals("MtcUeFetchPasswordDidFailNotification")) {
                type = 12;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeSetPropertyOkNotification")) {
                type = 13;
            } else if (name.equals("MtcUeSetPropertyDidFailNotification")) {
                type = 14;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            } else if (name.equals("MtcUeGetPropertyOkNotification")) {
                // Get-property ok keeps the property name and value as text.
                type = 15;
                propertyInfo = new PropertyInfo();
                propertyInfo.name = json.optString("MtcUePropertyNameKey");
                propertyInfo.value = json.optString("MtcUePropertyValueKey");
            } else if (name.equals("MtcUeGetPropertyDidFailNotification")) {
                type = 16;
                reasonInfo = new ReasonInfo();
                reasonInfo.code = json.optInt("MtcUeReasonKey");
            }
        }
    }

    /**
     * Parses group names. RidType 0 selects the group variants (refresh 6/7, changed 8, remove
     * 11/12), while other values select the room variants (refresh 3/4, changed 5); create,
     * remove-relation, set-relations and set-properties have fixed pairs.
     */
    class GroupNotification implements MtcGroupConstants {
        class CreateOkInfo {
            String rid;
            String name;
        }

        class CreateFailInfo {
            int reasonCode;
            String reasonDetail;
        }

        class RefreshOkInfo {
            String rid;
            String displayName;
            Collection<RelationInfo> relations;
            long updateTime;
            boolean fullUpdate;
        }

        class RoomRefreshOkInfo {
            Collection<UserRelationInfo> relations;
            long updateTime;
            boolean fullUpdate;
        }

        class RefreshFailInfo {
            String rid;
            int reasonCode;
            String reasonDetail;
        }

        class RoomRefreshFailInfo {
            String rid;
            int reasonCode;
            String reasonDetail;
        }

        class RemoveOkInfo {
            String rid;
        }

        class RemoveFailInfo {
            String rid;
            int reasonCode;
            String reasonDetail;
        }

        class RemoveRelationOkInfo {
            String rid;
        }

        class RemoveRelationFailInfo {
            String rid;
            int reasonCode;
            String reasonDetail;
        }

        class GroupChangedInfo {
            String rid;
        }

        class GroupChangedRoomInfo {
        }

        class SetRelationsOkInfo {
        }

        class SetRelationsFailInfo {
            int reasonCode;
            String reasonDetail;
        }

        class SetPropertiesOkInfo {
            String rid;
        }

        class SetPropertiesFailInfo {
            String rid;
            int reasonCode;
            String reasonDetail;
        }

        /**
         * No equals or hashCode is declared, so the HashSets below keep every entry, even two with
         * the same rid.
         */
        class RelationInfo {
            int relationType;
            String rid;
            String displayName;
            // 0 listed or added, 1 removed, 2 updated
            int action;
            String tag;
        }

        class UserRelationInfo {
            String rid;
            String displayName;
            String tag;
            // 0 listed or added, 1 removed, 2 updated
            int action;
        }

        int type;
        CreateOkInfo createOk;
        CreateFailInfo createFail;
        RefreshOkInfo refreshOk;
        RoomRefreshOkInfo roomRefreshOk;
        RefreshFailInfo refreshFail;
        RoomRefreshFailInfo roomRefreshFail;
        RemoveOkInfo removeOk;
        RemoveFailInfo removeFail;
        RemoveRelationOkInfo removeRelationOk;
        RemoveRelationFailInfo removeRelationFail;
        GroupChangedInfo groupChanged;
        GroupChangedRoomInfo groupChangedRoom;
        SetRelationsOkInfo setRelationsOk;
        SetRelationsFailInfo setRelationsFail;
        SetPropertiesOkInfo setPropertiesOk;
        SetPropertiesFailInfo setPropertiesFail;

        /**
         * Returns with type 0 when content is null or not a JSON object, so every branch below can
         * read json.
         */
        GroupNotification(String name, String content) {
            type = 0;
            JSONObject json = null;
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (json == null) return;
            if ("MtcGroupCreateOkNotification".equals(name)) {
                type = 1;
                createOk = new CreateOkInfo();
                createOk.rid = json.optString("Rid");
                // The group name is read from the nested Properties object.
                JSONObject propertyJson = json.optJSONObject("Properties");
                createOk.name = propertyJson.optString("Name");
            } else if ("MtcGroupCreateDidFailNotification".equals(name)) {
                type = 2;
                createFail = new CreateFailInfo();
                createFail.reasonCode = json.optInt("ReasonCode");
                createFail.reasonDetail = json.optString("ReasonDetail");
            } else if ("MtcGroupRefreshOkNotification".equals(name)) {
                // An absent RidType reads as 0 and so selects the group variant.
                int ridType = json.optInt("RidType");
                if (ridType == 0) {
                    type = 6;
                    refreshOk = new RefreshOkInfo();
                    refreshOk.rid = json.optString("Rid");
                    refreshOk.displayName = json.optString("DisplayName");
                    refreshOk.updateTime = json.optLong("UpdateTime");
                    // fullUpdate is the inverse of IsPartialUpdate, so a payload without the flag
                    // counts as a full update.
                    refreshOk.fullUpdate = ! json.optBoolean("IsPartialUpdate");
                    refreshOk.relations = new HashSet<RelationInfo>();
                    // A full update reads only RelationList, and every entry gets action 0.
                    if (refreshOk.fullUpdate) {
                        JSONArray relationArray = json.optJSONArray("RelationList");
                        if (relationArray != null && relationArray.length() > 0) {
                            for (int j = 0; j < relationArray.length(); j++) {
                                JSONObject relationJson = relationArray.optJSONObject(j);
                                RelationInfo relation = new RelationInfo();
                                relation.relationType = relationJson.optInt("RelationType");
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 0;
                                relation.tag = relationJson.optString("Tag");
                                refreshOk.relations.add(relation);
                            }
                        }
                    } else {
                        // A partial update reads the added (action 0), updated (action 2) and
                        // removed (action 1) lists into one set; iteration order of the set is not
                        // the list order.
                        JSONArray relationArray = json.optJSONArray("AddedRelationList");
                        if (relationArray != null && relationArray.length() > 0) {
                            for (int j = 0; j < relationArray.length(); j++) {
                                JSONObject relationJson = relationArray.optJSONObject(j);
                                RelationInfo relation = new RelationInfo();
                                relation.relationType = relationJson.optInt("RelationType");
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 0;
                                relation.tag = relationJson.optString("Tag");
                                refreshOk.relations.add(relation);
                            }
                        }
                        relationArray = json.optJSONArray("UpdatedRelationList");
                        if (relationArray != null && relationArray.length() > 0) {
                            for (int j = 0; j < relationArray.length(); j++) {
                                JSONObject relationJson = relationArray.optJSONObject(j);
                                RelationInfo relation = new RelationInfo();
                                relation.relationType = relationJson.optInt("RelationType");
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 2;
                                relation.tag = relationJson.optString("Tag");
                                refreshOk.relations.add(relation);
                            }
                        }
                        // Removed entries are plain strings holding only the rid, so relationType
                        // stays 0 and displayName and tag stay null.
                        relationArray = json.optJSONArray("RemovedRelationList");
                        if (relationArray != null && relationArray.length() > 0) {
                            for (int j = 0; j < relationArray.length(); j++) {
                                RelationInfo relation = new RelationInfo();
                                relation.rid = relationArray.optString(j);
                                relation.action = 1;
                                refreshOk.relations.add(relation);
                            }
                        }
                    }
                } else {
                    // Any non-zero RidType is handled as a room with UserRelationInfo entries,
                    // which have no relationType.
                    type = 3;
                    roomRefreshOk = new RoomRefreshOkInfo();
                    roomRefreshOk.updateTime = json.optLong("UpdateTime");
                    roomRefreshOk.fullUpdate = ! json.optBoolean("IsPartialUpdate");
                    roomRefreshOk.relations = new HashSet<UserRelationInfo>();
                    if (roomRefreshOk.fullUpdate) {
                        JSONArray userRelationArray = json.optJSONArray("RelationList");
                        if (userRelationArray != null && userRelationArray.length() > 0) {
                            for (int j = 0; j < userRelationArray.length(); j++) {
                                JSONObject relationJson = userRelationArray.optJSONObject(j);
                                UserRelationInfo relation = new UserRelationInfo();
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 0;
                                relation.tag = relationJson.optString("Tag");
                                roomRefreshOk.relations.add(relation);
                            }
                        }
                    } else {
                        JSONArray userRelationArray = json.optJSONArray("AddedRelationList");
                        if (userRelationArray != null && userRelationArray.length() > 0) {
                            for (int j = 0; j < userRelationArray.length(); j++) {
                                JSONObject relationJson = userRelationArray.optJSONObject(j);
                                UserRelationInfo relation = new UserRelationInfo();
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 0;
                                relation.tag = relationJson.optString("Tag");
                                roomRefreshOk.relations.add(relation);
                            }
                        }
                        userRelationArray = json.optJSONArray("UpdatedRelationList");
                        if (userRelationArray != null && userRelationArray.length() > 0) {
                            for (int j = 0; j < userRelationArray.length(); j++) {
                                JSONObject relationJson = userRelationArray.optJSONObject(j);
                                UserRelationInfo relation = new UserRelationInfo();
                                relation.rid = relationJson.optString("Rid");
                                relation.displayName = relationJson.optString("DisplayName");
                                relation.action = 2;
                                relation.tag = relationJson.optString("Tag");
                                roomRefreshOk.relations.add(relation);
                            }
                        }
                        // As for groups, removed room entries carry only the rid and action 1.
                        userRelationArray = json.optJSONArray("RemovedRelationList");
                        if (userRelationArray != null && userRelationArray.length() > 0) {
                            for (int j = 0; j < userRelationArray.length(); j++) {
                                UserRelationInfo relation = new UserRelationInfo();
                                relation.rid = userRelationArray.optString(j);
                                relation.action = 1;
                                roomRefreshOk.relations.add(relation);
                            }
                        }
                    }
                }
            } else if ("MtcGroupRefreshDidFailNotification".equals(name)) {
                // Refresh failure is 7 for a group and 4 for a room, with the same fields.
                int ridType = json.optInt("RidType");
                if (ridType == 0) {
                    type = 7;
                    refreshFail = new RefreshFailInfo();
                    refreshFail.rid = json.optString("Rid");
                    refreshFail.reasonCode = json.optInt("ReasonCode");
                    refreshFail.reasonDetail = json.optString("ReasonDetail");
                } else {
                    type = 4;
                    roomRefreshFail = new RoomRefreshFailInfo();
                    roomRefreshFail.rid = json.optString("Rid");
                    roomRefreshFail.reasonCode = json.optInt("ReasonCode");
                    roomRefreshFail.reasonDetail = json.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveOkNotification".equals(name)) {
                // Remove results are parsed only for RidType 0; for other values type stays 0 and
                // no info is set.
                int ridType = json.optInt("RidType");
                if (ridType == 0) {
                    type = 11;
                    removeOk = new RemoveOkInfo();
                    removeOk.rid = json.optString("Rid");
                }
            } else if ("MtcGroupRemoveDidFailNotification".equals(name)) {
                int ridType = json.optInt("RidType");
                if (ridType == 0) {
                    type = 12;
                    removeFail = new RemoveFailInfo();
                    removeFail.rid = json.optString("Rid");
                    removeFail.reasonCode = json.optInt("ReasonCode");
                    removeFail.reasonDetail = json.optString("ReasonDetail");
                }
            } else if ("MtcGroupRemoveRelationOkNotification".equals(name)) {
                type = 9;
                removeRelationOk = new RemoveRelationOkInfo();
                removeRelationOk.rid = json.optString("Rid");
            } else if ("MtcGroupRemoveRelationDidFailNotification".equals(name)) {
                type = 10;
                removeRelationFail = new RemoveRelationFailInfo();
                removeRelationFail.rid = json.optString("Rid");
                removeRelationFail.reasonCode = json.optInt("ReasonCode");
                removeRelationFail.reasonDetail = json.optString("ReasonDetail");
            } else if ("MtcGroupChangedNotification".equals(name)) {
                // A group change keeps the rid; a room change carries no data.
                int ridType = json.optInt("RidType");
                if (ridType == 0) {
                    type = 8;
                    groupChanged = new GroupChangedInfo();
                    groupChanged.rid = json.optString("Rid");
                } else {
                    type = 5;
                    groupChangedRoom = new GroupChangedRoomInfo();
                }
            } else if ("MtcGroupSetRelationsOkNotification".equals(name)) {
                // Set-relations ok has no fields; failure keeps the reason.
                type = 13;
                setRelationsOk = new SetRelationsOkInfo();
            } else if ("MtcGroupSetRelationsDidFailNotification".equals(name)) {
                type = 14;
                setRelationsFail = new SetRelationsFailInfo();
                setRelationsFail.reasonCode = json.optInt("ReasonCode");
                setRelationsFail.reasonDetail = json.optString("ReasonDetail");
            } else if ("MtcGroupSetPropertiesOkNotification".equals(name)) {
                // Set-properties results keep the rid, and the failure adds a reason.
                type = 15;
                setPropertiesOk = new SetPropertiesOkInfo();
                setPropertiesOk.rid = json.optString("Rid");
            } else if ("MtcGroupSetPropertiesDidFailNotification".equals(name)) {
                type = 16;
                setPropertiesFail = new SetPropertiesFailInfo();
                setPropertiesFail.rid = json.optString("Rid");
                setPropertiesFail.reasonCode = json.optInt("ReasonCode");
                setPropertiesFail.reasonDetail = json.optString("ReasonDetail");
            }
        }
    }

    /**
     * Builds a notification for one name. The prefix tests run in order, and the first match
     * decides the parser; the raw payload is also kept in data.
     */
    public static MtcNotification create(String name, int index, String content) {
        MtcNotification notify = new MtcNotification();
        notify.index = index;
        notify.name = name;
        notify.data = content;
        // -1 marks a name that no prefix matched, in which case every parser field stays null.
        notify.type = -1;
        if (name.startsWith("MtcCli")) {
            notify.type = 0;
            notify.cliNotification = notify.new CliNotification(name, content);
        } else if (name.startsWith("MtcConf2") || name.startsWith("MtcSgw")) {
            notify.type = 9;
            notify.sgwNotification = notify.new ConfNotification(name, content);
        } else if (name.startsWith("MtcConf")) {
            notify.type = 1;
            notify.confNotification = notify.new ConfQueryNotification(name, content);
        } else if (name.startsWith("MtcCall")) {
            notify.type = 2;
            notify.callNotification = notify.new CallNotification(name, content);
        } else if (name.startsWith("MtcIm")) {
            notify.type = 3;
            notify.imNotification = notify.new ImNotification(name, content);
        } else if (name.startsWith("MtcFs2")) {
            notify.type = 4;
            notify.fsNotification = notify.new FsNotification(name, content);
        } else if (name.startsWith("MtcGroup")) {
            notify.type = 5;
            notify.index = index;
            notify.groupNotification = notify.new GroupNotification(name, content);
        } else if (name.startsWith("MtcBuddy") || name.startsWith("MtcUe")) {
            notify.type = 6;
            notify.buddyNotification = notify.new BuddyNotification(name, content);
        } else if (name.startsWith("MtcCc")) {
            notify.type = 7;
            notify.callCenterNotification = notify.new CallCenterNotification(name, content);
        } else if (name.startsWith("MtcFs")) {
            notify.type = 8;
            notify.fileNotification = notify.new FileNotification(name, content);
        } else if (name.startsWith("MtcPush")) {
            // Push uses type 7 like the call center branch, so callers can tell them apart only by
            // which field is set.
            notify.type = 7;
            notify.pushNotification = notify.new PushNotification(name, content);
        }
        return notify;
    }

    /**
     * Area code set by create: 0 client, 1 MtcConf, 2 call, 3 message, 4 MtcFs2, 5 group, 6 buddy
     * or account, 7 call center or push, 8 MtcFs, 9 MtcConf2 or MtcSgw, -1 unknown.
     */
    public int type;
    public int index;
    public String name;
    /**
     * The unparsed payload text, kept as passed to create.
     */
    public String data;
    public CliNotification cliNotification;
    public CallNotification callNotification;
    public ConfQueryNotification confNotification;
    public ImNotification imNotification;
    public FsNotification fsNotification;
    public GroupNotification groupNotification;
    public BuddyNotification buddyNotification;
    public CallCenterNotification callCenterNotification;
    public FileNotification fileNotification;
    /**
     * Holds the ConfNotification built for MtcConf2 and MtcSgw names, while confNotification holds
     * the ConfQueryNotification built for other MtcConf names.
     */
    public ConfNotification sgwNotification;
    public PushNotification pushNotification;
}
