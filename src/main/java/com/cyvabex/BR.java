/*
 * Gives each data binding variable or bindable property name a fixed int id, from 0 to 70. Data
 * binding code uses these ids to name a property without passing strings around. The same ids and
 * names are repeated as literal strings in the InnerBrLookup table of this package's mapper, so
 * that convertBrIdToString can turn an id back into its name. Adding, renaming or renumbering a
 * field here needs the same change there, or the two tables will disagree.
 */
package com.cyvabex;

/**
 * Ids of the data binding variables and bindable properties, one per name, the same in every
 * module of the app.
 */
public class BR {
    /**
     * Id 0 stays reserved for `_all`: in the data binding library, a change notified with id 0
     * means any property of the observable may have changed, so no real property may take 0.
     */
    public static final int _all = 0;
    /**
     * The ids run from 1 upward with no gaps and no repeats. Each must be unique, because the
     * mapper's SparseArray keyed by these ints keeps only the last name put under a repeated key.
     */
    public static final int avatar = 1;
    public static final int canNext = 2;
    public static final int confMember = 3;
    public static final int confMemberLoadingSuccess = 4;
    public static final int confMemberProductData = 5;
    public static final int defaultVerifyInfo = 6;
    public static final int displayName = 7;
    public static final int empty = 8;
    public static final int emptyType = 9;
    public static final int group = 10;
    public static final int headerPerson = 11;
    public static final int hintName = 12;
    public static final int invitePhone = 13;
    public static final int isFriendRequest = 14;
    public static final int isFriendRequestExpired = 15;
    public static final int isFromGroup = 16;
    public static final int isInviteFriends = 17;
    public static final int isLastItem = 18;
    public static final int isLoadingFront = 19;
    public static final int isManualLaunch = 20;
    public static final int cyvaBexId = 21;
    public static final int lastOnlineTime = 22;
    public static final int member = 23;
    public static final int memberCount = 24;
    public static final int memberPerson = 25;
    public static final int myConfMember = 26;
    public static final int name = 27;
    public static final int onlineState = 28;
    public static final int orderInfo = 29;
    public static final int outPhone = 30;
    public static final int owner = 31;
    public static final int person = 32;
    public static final int personInvite = 33;
    public static final int personalState = 34;
    public static final int phone = 35;
    public static final int productSkuEntity = 36;
    public static final int realName = 37;
    public static final int relationType = 38;
    public static final int relationship = 39;
    public static final int serverGroup = 40;
    public static final int showFriendFunctions = 41;
    public static final int state = 42;
    public static final int titleText = 43;
    public static final int uid = 44;
    /**
     * From here the names restart in alphabetical order at 45. Lookups care only that each id is
     * unique, not about the order of the names.
     */
    public static final int bean = 45;
    public static final int confMemberLog = 46;
    public static final int footerEnabled = 47;
    public static final int friendRequestFlag = 48;
    public static final int hint = 49;
    public static final int intValue = 50;
    public static final int isGroup = 51;
    public static final int isLastPage = 52;
    public static final int loaded = 53;
    public static final int loading = 54;
    public static final int longValue = 55;
    public static final int manualLaunch = 56;
    public static final int model = 57;
    public static final int nickname = 58;
    public static final int product = 59;
    public static final int searchState = 60;
    public static final int secondaryIntValue = 61;
    public static final int sku = 62;
    public static final int status = 63;
    public static final int stringValue = 64;
    public static final int submitEnabled = 65;
    public static final int subtitle = 66;
    public static final int text = 67;
    public static final int title = 68;
    public static final int value = 69;
    /**
     * emptyState holds the highest id, 70, which is why InnerBrLookup is created with room for 71
     * entries.
     */
    public static final int emptyState = 70;
}
