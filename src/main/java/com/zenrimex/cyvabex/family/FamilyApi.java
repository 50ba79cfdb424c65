/*
 * Talks to a payment back end about family (org) groups and mirrors its answers into Realm. Each
 * public request builds a JSON body and sends it through PaymentRequests.requestPaymentInfo under
 * a named action. Most replies then pass through orgResponseTransformer, which parses the returned
 * orgInfo, writes the family and its members with saveFamilyAndMembers, and emits the family id.
 * fetchOrgInfo instead reconciles the whole local set with saveFamilies, deleting families and
 * member profiles the server no longer lists. Both save paths keep two expiry values in
 * ProfileManager, which isFamilyValid reads later, while the remaining helpers verify store
 * purchases, send invitation or reminder links and map server error codes to toast messages.
 */
package com.zenrimex.cyvabex.family;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.cyvabex.R;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseInfo;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.PaymentRequests;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RequestTransformer;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyApi {

    /**
     * Fire-and-forget refresh: errors are turned into false and the result is dropped, so callers
     * get no signal that the fetch failed.
     */
    public static void syncOrgInfo(Context context) {
        fetchOrgInfo(context)
                .onErrorReturnItem(false)
                .subscribe();
    }

    /**
     * Returns every stored ServerFamily as live Realm results bound to the given realm, so the
     * caller must use them on that realm's thread and only while it stays open.
     */
    public static RealmResults<ServerFamily> queryServerFamilies(Realm realm) {
        return realm.where(ServerFamily.class).findAll();
    }

    /**
     * Sends the get-user-info action with an empty JSON object as its body. The reply's
     * orgInfoList field holds a JSON array as text, so it is parsed again and handed with the
     * context to processOrgInfo. The stream emits true once the save has run, and a malformed list
     * ends it with an error.
     */
    public static Observable<Boolean> fetchOrgInfo(Context appContext) {
        return Observable.just("cyvabexOrgGetUserInfo")
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo(s, "{}");
                    }
                })
                .zipWith(Observable.just(appContext), (json, ctx) -> {
                    return new Pair<>(ctx, new JSONArray(json.optString("orgInfoList")));
                })
                .flatMap(FamilyApi::processOrgInfo)
                .map(it -> true);
    }

    /**
     * Runs saveFamilies as a side effect on the pair and then maps to true; any exception thrown
     * by saveFamilies reaches the subscriber as an error.
     */
    private static ObservableSource<Boolean> processOrgInfo(Pair<Context, JSONArray> pair) {
        return Observable.just(pair)
                .doOnNext(FamilyApi::saveFamilies)
                .compose(RxDisposables.customSchedulerToMain())
                .map(it -> true);
    }

    /**
     * Reconciles local Realm data with the full family list from the server. For each family it
     * inserts or updates the ServerFamily row and each member's ContactProfile, then deletes every
     * profile and family missing from the response. A transaction is opened lazily at the first
     * real write and committed once at the end, so an unchanged list causes no write at all.
     */
    private static void saveFamilies(Pair<Context, JSONArray> pair) throws Exception {
        try (Realm realm = RealmHelper.getRealm(pair.getFirst())) {
            // ids and orgIds stay null until a member or family is seen; a null list later means
            // the server listed none of that kind, and every stored row of that kind is deleted.
            List<String> ids = null;
            List<Integer> orgIds = null;
            // familyDue tracks the latest expireTime of any enabled family. myFamilyDue starts at
            // -1 and tracks the latest expiry among families counted while myType is 1, with
            // disabled families counting as 0.
            long familyDue = 0;
            long myFamilyDue = -1;
            int myType = 0;
            for (int i = 0; i < pair.getSecond().length(); i++) {
                JSONObject jsonObject = pair.getSecond().getJSONObject(i);
                ServerFamily info = parseFamily(jsonObject);
                if (orgIds == null) {
                    orgIds = Lists.newArrayList();
                }
                orgIds.add(info.getFamilyId());
                List<ContactProfile> members = Lists.newArrayList();
                JSONArray memberList = jsonObject.optJSONArray("memberList");
                for (int j = 0; memberList != null && j < memberList.length(); j++) {
                    ContactProfile member = parseMember(memberList.getJSONObject(j));
                    members.add(member);
                    if (ids == null) {
                        ids = Lists.newArrayList();
                    }
                    ids.add(member.getId());
                    // myType is set only when a member's uid matches the signed-in user's uid from
                    // ProfileManager.
                    if (TextUtils.equals(member.getUid(), ProfileManager.getInstance(pair.getFirst()).getUid())) {
                        myType = member.getType();
                    }
                }
                // Example: enabled families expiring at 500 and 900 and a disabled one at 1200
                // leave familyDue at 900.
                if (info.isEnabled() && info.getTimestamp() > familyDue) {
                    familyDue = info.getTimestamp();
                }
                if (myType == 1) {
                    long org = info.getTimestamp();
                    // A disabled family contributes 0, so when only disabled families are counted
                    // myFamilyDue ends at 0 rather than -1.
                    if (!info.isEnabled()) {
                        org = 0;
                    }
                    if (org > myFamilyDue) {
                        myFamilyDue = org;
                    }
                }
                // Looks the family up by orgId so an existing row is changed field by field, and
                // only when one of the compared values differs.
                ServerFamily dbInfo = realm.where(ServerFamily.class).equalTo("orgId", info.getFamilyId()).findFirst();
                if (dbInfo != null) {
                    boolean update = !TextUtils.equals(info.getName(), dbInfo.getName())
                            || !TextUtils.equals(info.getDisplayName(), dbInfo.getDisplayName())
                            || info.getMemberCount() != dbInfo.getMemberCount()
                            || info.getTimestamp() != dbInfo.getTimestamp()
                            || info.isEnabled() != dbInfo.isEnabled();
                    if (update) {
                        // Opens the shared transaction only if no earlier step has; the same guard
                        // precedes every write below.
                        if (!realm.isInTransaction()) realm.beginTransaction();
                        dbInfo.setName(info.getName());
                        dbInfo.setDisplayName(info.getDisplayName());
                        dbInfo.setMemberCount(info.getMemberCount());
                        dbInfo.setTimestamp(info.getTimestamp());
                        dbInfo.setEnabled(info.isEnabled());
                    }
                } else {
                    if (!realm.isInTransaction()) realm.beginTransaction();
                    // copyToRealmOrUpdate returns the managed copy, which the member loop then
                    // links each profile to.
                    dbInfo = realm.copyToRealmOrUpdate(info, new ImportFlag[0]);
                }
                for (ContactProfile contactProfile : members) {
                    ContactProfile dbProfile = realm.where(ContactProfile.class)
                            .equalTo("id", contactProfile.getId()).findFirst();
                    if (dbProfile != null) {
                        // A stored profile is also rewritten when its server-friend or family link
                        // is missing, not only when a server field changed.
                        boolean update = contactProfile.getType() != dbProfile.getType()
                                || !TextUtils.equals(contactProfile.getName(), dbProfile.getName())
                                || contactProfile.getTimestamp() != dbProfile.getTimestamp()
                                || dbProfile.getServerFriend() == null
                                || dbProfile.getFamily() == null;
                        if (update) {
                            if (!realm.isInTransaction()) realm.beginTransaction();
                            dbProfile.updateType(contactProfile.getType());
                            dbProfile.setName(contactProfile.getName());
                            dbProfile.updateTimestamp(contactProfile.getTimestamp());
                            // findOrCreateRelation supplies the relation record for the member's
                            // uid and name while the transaction begun above is still open.
                            dbProfile.updateServerFriend(BuddyRelationSync.findOrCreateRelation(realm,
                                    contactProfile.getUid(), null, false, contactProfile.getName(), null, null));
                            dbProfile.updateFamily(dbInfo);
                        }
                    } else {
                        if (!realm.isInTransaction()) realm.beginTransaction();
                        dbProfile = realm.copyToRealmOrUpdate(contactProfile, new ImportFlag[0]);
                        dbProfile.updateServerFriend(BuddyRelationSync.findOrCreateRelation(realm,
                                contactProfile.getUid(), null, false, contactProfile.getName(), null, null));
                        dbProfile.updateFamily(dbInfo);
                    }
                }
            }
            // Remove members and families that the server no longer lists
            RealmResults<ContactProfile> deleteMembers;
            // Member deletion spans the whole ContactProfile table, not just the listed families,
            // so any profile whose id was not seen in this response is removed.
            if (ids != null) {
                deleteMembers = realm.where(ContactProfile.class).not().in("id", ids.toArray(new String[0])).findAll();
            } else {
                deleteMembers = realm.where(ContactProfile.class).findAll();
            }
            if (deleteMembers.size() > 0) {
                if (!realm.isInTransaction()) realm.beginTransaction();
                deleteMembers.deleteAllFromRealm();
            }
            RealmResults<ServerFamily> deleteFamily;
            // Families absent from the response have their member lists deleted before the family
            // rows themselves.
            if (orgIds != null) {
                deleteFamily = realm.where(ServerFamily.class).not().in("orgId", orgIds.toArray(new Integer[0])).findAll();
            } else {
                deleteFamily = realm.where(ServerFamily.class).findAll();
            }
            if (deleteFamily.size() > 0) {
                if (!realm.isInTransaction()) realm.beginTransaction();
                for (ServerFamily family : deleteFamily) {
                    family.getMembers().deleteAllFromRealm();
                }
                deleteFamily.deleteAllFromRealm();
            }
            // The single commit covers every write above; it is skipped when nothing changed and
            // no transaction was begun.
            if (realm.isInTransaction()) realm.commitTransaction();
            // The expiry values are stored after the commit and only when they differ; unlike
            // saveFamilyAndMembers they may go down, for example to 0 once every family is gone.
            if (ProfileManager.getInstance(pair.getFirst()).getFamilyDue() != familyDue) {
                ProfileManager.getInstance(pair.getFirst()).setFamilyDue(familyDue);
            }
            if (ProfileManager.getInstance(pair.getFirst()).getMyFamilyDue() != myFamilyDue) {
                ProfileManager.getInstance(pair.getFirst()).setMyFamilyDue(myFamilyDue);
            }
        }
    }

    /**
     * Builds the verification body from platform, SKU, order id, purchase token, the app's package
     * name and the user's display name, sends it as the org-purchase action, and emits the family
     * id that orgResponseTransformer returns after saving the reply.
     */
    public static Observable<Integer> verifyPurchase(Context context,
                                                     String platform,
                                                     PurchaseInfo purchaseInfo) {
        // Each zip with a one-item Observable adds one value and lets at most one JSON object
        // through; the last step turns it into its string form.
        return Observable.zip(Observable.just(platform), Observable.just(purchaseInfo),
                (p, info) -> new JSONObject()
                        .put("platform", p)
                        .put("productId", info.getSku())
                        .put("orderId", info.getOrderId())
                        .put("token", info.getPurchaseToken()))
                .zipWith(Observable.just(context),
                        (json, ctx) -> json.put("packageName", ctx.getPackageName())
                )
                .zipWith(Observable.just(context),
                        (json, ctx) -> json.put("memberName", ProfileManager.getInstance(ctx).getDisplayName()).toString()
                )
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        // retry(3L) resubscribes to the request up to three more times after an
                        // error before passing the error on.
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgPurchase", s).retry(3L);
                    }
                })
                .compose(orgResponseTransformer(context));
    }

    /**
     * Checks the store connection, queries owned purchases, keeps those whose key is a family SKU
     * and verifies each unacknowledged one with the server. takeLast(1) waits for every
     * verification to finish, and the result is an empty JSONObject both on success and on any
     * error, including the one raised when no family purchase is found.
     */
    public static Observable<JSONObject> syncFamilyPurchases(Context context,
                                                             PurchaseManager manager,
                                                             String product) {
        return Observable.just(new Pair<>(context, manager))
                .flatMap(pair -> queryPurchases(product, pair))
                .flatMap(pair -> queryProducts(product, pair))
                .flatMap(purchases -> filterProducts(manager, product, purchases))
                .flatMap(purchaseInfo -> verifyOrder(context, product, purchaseInfo))
                .takeLast(1)
                .map(it -> new JSONObject())
                .onErrorReturnItem(new JSONObject());
    }

    /**
     * Waits for checkConnected to emit and then passes the context/manager pair on; the Boolean
     * itself is ignored, and the zip with a one-item source lets only the first emission through.
     */
    private static ObservableSource<Pair<Context, PurchaseManager>> queryPurchases(String product, Pair<Context, PurchaseManager> pair) {
        return pair.getSecond().checkConnected(pair.getFirst(), product)
                .zipWith(Observable.just(pair), (aBoolean, contextManagerPair) -> contextManagerPair);
    }

    /**
     * Returns the owned purchases as a map whose keys filterProducts compares against the family
     * SKU names.
     */
    private static ObservableSource<Map<String, PurchaseInfo>> queryProducts(String product, Pair<Context, PurchaseManager> pair) {
        return pair.getSecond().queryPurchases(pair.getFirst(), product);
    }

    /**
     * Keeps purchases whose map key equals one of the names from manager.getSkuNames(5, product),
     * skipping null values. When nothing matches, including when getSkuNames returns null, it
     * throws CodedException(-129) wrapped by Exceptions.propagate, which inside flatMap ends the
     * stream with that error; otherwise each match is emitted in turn.
     */
    private static Observable<PurchaseInfo> filterProducts(PurchaseManager manager, String product, Map<String, PurchaseInfo> purchases) {
        List<PurchaseInfo> infos = Lists.newArrayList();
        String[] skuFamilies = manager.getSkuNames(5, product);
        if (skuFamilies != null) {
            for (String key : purchases.keySet()) {
                PurchaseInfo info = purchases.get(key);
                if (info == null) continue;
                for (String family : skuFamilies) {
                    if (family.equals(key)) {
                        infos.add(info);
                        break;
                    }
                }
            }
        }
        if (infos.isEmpty()) {
            throw Exceptions.propagate(new CodedException(-129));
        } else {
            return Observable.fromArray(infos.toArray(new PurchaseInfo[infos.size()]));
        }
    }

    /**
     * Acknowledged purchases yield false without any request; the others go to verifyPurchase with
     * product passed as its platform argument, and each family id that call emits becomes true.
     */
    private static Observable<Boolean> verifyOrder(Context context, String product, PurchaseInfo purchaseInfo) {
        if (purchaseInfo.isAcknowledged()) {
            return Observable.just(false);
        }
        return verifyPurchase(context, product, purchaseInfo)
                .map(it -> true);
    }

    /**
     * Sends memberName, password and orgId as a string under the create-add-user action;
     * orgResponseTransformer saves the reply and emits its family id.
     */
    public static Observable<Integer> addMemberWithPassword(Context context,
                                                            int orgId,
                                                            String memberName,
                                                            String password) {
        return Observable.just(new Pair<>(memberName, password))
                .map(pair -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberName", pair.getFirst());
                    jsonObject.put("password", pair.getSecond());
                    return jsonObject;
                })
                .zipWith(Observable.just(orgId),
                        (integer, s) -> integer.put("orgId", String.valueOf(s)).toString()
                )
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgCreateAddUser", s);
                    }
                })
                .compose(orgResponseTransformer(context));
    }

    /**
     * Renames a family: orgId is sent as text with the new orgName, and the emitted Integer is the
     * family id of the saved reply.
     */
    public static Observable<Integer> setOrgName(Context context,
                                                 int orgId,
                                                 String orgName) {
        return Observable.just(new Pair<>(orgId, orgName))
                .map(pair -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orgId", String.valueOf(pair.getFirst()));
                    jsonObject.put("orgName", pair.getSecond());
                    return jsonObject.toString();
                })
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgSetName", s);
                    }
                })
                .compose(orgResponseTransformer(context));
    }

    /**
     * Unlike the other org requests, this reply skips orgResponseTransformer: processInviteResult
     * saves the embedded orgInfo itself and the stream emits the reply's inviteUrl field.
     */
    public static Observable<String> inviteMember(Context context,
                                                  int orgId,
                                                  Person person) {
        return Observable.just(person)
                .map(friend -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("memberUid", friend.getUid());
                    jsonObject.put("memberName", friend.getDisplayName());
                    return jsonObject;
                })
                .zipWith(Observable.just(orgId),
                        (integer, s) -> integer.put("orgId", String.valueOf(s)).toString()
                )
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgInviteUser", s);
                    }
                })
                .zipWith(Observable.just(context), (json, ctx) -> {
                    return new Pair<>(ctx, json);
                })
                .flatMap(FamilyApi::processInviteResult);
    }

    /**
     * The URL is read only after saveOrgInfo has run, so an exception from the save ends the
     * stream before any URL is emitted.
     */
    private static ObservableSource<String> processInviteResult(Pair<Context, JSONObject> pair) {
        return Observable.just(pair)
                .doOnNext(FamilyApi::saveOrgInfo)
                .compose(RxDisposables.customSchedulerToMain())
                .map(it -> pair.getSecond().optString("inviteUrl"));
    }

    /**
     * orgInfo arrives as a string holding JSON and is parsed again; getString throws JSONException
     * when the field is absent, and the family id returned by saveFamilyAndMembers is not used
     * here.
     */
    private static void saveOrgInfo(Pair<Context, JSONObject> pair) throws JSONException {
        JSONObject orgInfo = new JSONObject(pair.getSecond().getString("orgInfo"));
        saveFamilyAndMembers(pair.getFirst(), orgInfo);
    }

    /**
     * Sends the invite code under the confirm-invite action, saves the returned family, then
     * messages the family's member-info contact before emitting the family id.
     */
    public static Observable<Integer> confirmInvite(Context context,
                                                    String inviteCode) {
        return Observable.just(inviteCode)
                .map(s -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("inviteCode", s);
                    return jsonObject.toString();
                })
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgConfirmInvite", s);
                    }
                })
                .compose(orgResponseTransformer(context))
                .zipWith(Observable.just(context), (json, ctx) -> {
                    return new Pair<Context, Integer>(ctx, json);
                })
                .doOnNext(FamilyApi::notifyJoinedFamily)
                .map(contextIntegerPair -> contextIntegerPair.getSecond());
    }

    /**
     * Looks up the family just saved by its id and builds a Person from the server friend of its
     * getMemberInfo() record. The Realm is closed before the join text is sent, and nothing is
     * sent when no family row has that id.
     */
    private static void notifyJoinedFamily(Pair<Context, Integer> pair) {
        Person person = null;
        try (Realm realm = RealmHelper.getRealm(pair.getFirst())) {
            ServerFamily family = realm.where(ServerFamily.class).equalTo("orgId", pair.getSecond()).findFirst();
            if (family != null) {
                person = Person.fromCallItem(family.getMemberInfo().getServerFriend());
            }
        }
        if (person != null) {
            MtcUserManager.sendText(person, pair.getFirst().getString(R.string.CyvaBex_Premium_Family_join_im_text), "");
        }
    }

    /**
     * Sends orgId as text with the uid leaving the family under the quit-org action; the updated
     * family in the reply is saved and its id emitted.
     */
    public static Observable<Integer> quitOrg(Context context,
                                              int orgId,
                                              String quitUid) {
        return Observable.just(new Pair<>(orgId, quitUid))
                .map(pair -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orgId", String.valueOf(pair.getFirst()));
                    jsonObject.put("quitUid", pair.getSecond());
                    return jsonObject.toString();
                })
                .compose(RxDisposables.<String>connectedToMain())
                .flatMap(new Function<String, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(String s) throws Exception {
                        return PaymentRequests.requestPaymentInfo("cyvabexOrgQuitOrg", s);
                    }
                })
                .compose(orgResponseTransformer(context));
    }

    /**
     * Sends the invitation link as a rich card with a fixed cover image, a localized title and a
     * summary built from the sender's display name.
     */
    public static void sendInvitation(Context context, Person person, String link) {
        MtcUserManager.sendLink(person, new ImSystemInfo.MtcImParametersKeyBean()
                .setCover("https://h5.app.example/appStatic/images/banner_family_invitation.png")
                .setLink(link)
                .setTitle(context.getString(R.string.CyvaBex_Premium_Family_join_title))
                .setSummary(context.getString(R.string.CyvaBex_Premium_Family_join_summary,
                        ProfileManager.getInstance(context).getDisplayName())));
    }

    /**
     * Builds the same kind of card for renewal reminders, but with a fixed link and a summary that
     * takes no name.
     */
    public static void sendRenewReminder(Context context, Person person) {
        MtcUserManager.sendLink(person, new ImSystemInfo.MtcImParametersKeyBean()
                .setCover("https://h5.app.example/appStatic/images/banner_family_invitation.png")
                .setLink("https://app.example/family")
                .setTitle(context.getString(R.string.CyvaBex_Premium_Family_renew_title))
                .setSummary(context.getString(R.string.CyvaBex_Premium_Family_renew_summary)));
    }

    /**
     * Upserts one family and its listed members in a single transaction begun at the start. Any
     * failure, JSON errors included, is swallowed: the transaction is cancelled and the method
     * still returns familyId, which is 0 if parsing the family failed and the parsed id if a later
     * step failed. Unlike saveFamilies, only this family's members are pruned and the stored
     * expiry values are only ever raised.
     */
    private static int saveFamilyAndMembers(Context context, JSONObject orgInfo) {
        ServerFamily info;
        int familyId = 0;
        List<String> ids = Lists.newArrayList();
        List<ContactProfile> members = Lists.newArrayList();
        try (Realm realm = RealmHelper.getRealm(context)) {
            realm.beginTransaction();
            long familyDue = 0;
            long myFamilyDue = -1;
            try {
                info = parseFamily(orgInfo);
                familyId = info.getFamilyId();
                JSONArray memberList = orgInfo.optJSONArray("memberList");
                int myType = 0;
                for (int i = 0; memberList != null && i < memberList.length(); i++) {
                    ContactProfile member = parseMember(memberList.getJSONObject(i));
                    members.add(member);
                    ids.add(member.getId());
                    if (TextUtils.equals(member.getUid(), ProfileManager.getInstance(context).getUid())) {
                        myType = member.getType();
                    }
                }
                // Example: an enabled family with expireTime 900 gives familyDue 900, while a
                // disabled one leaves it 0, which the finally block stores only if it exceeds the
                // saved value.
                if (info.isEnabled() && info.getTimestamp() > 0) {
                    familyDue = info.getTimestamp();
                }
                // When the signed-in user's type is 1, myFamilyDue becomes the expiry, or 0 for a
                // disabled family; otherwise, or for an expiry below 0, it stays -1.
                if (myType == 1) {
                    long org = info.getTimestamp();
                    if (!info.isEnabled()) {
                        org = 0;
                    }
                    if (org > -1) {
                        myFamilyDue = org;
                    }
                }
                // The managed copy is needed so that member links and the pruning query below work
                // on stored data.
                ServerFamily dbInfo = realm.copyToRealmOrUpdate(info, new ImportFlag[0]);
                // Drop stored members that are missing from the server's list
                dbInfo.getMembers().where().not().in("id", ids.toArray(new String[0])).findAll().deleteAllFromRealm();
                for (ContactProfile contactProfile : members) {
                    // Each listed member is upserted without comparison and re-linked to its
                    // server-friend relation and to this family.
                    ContactProfile dbProfile = realm.copyToRealmOrUpdate(contactProfile, new ImportFlag[0]);
                    dbProfile.updateServerFriend(BuddyRelationSync.findOrCreateRelation(realm,
                            dbProfile.getUid(), null, false, dbProfile.getName(), null, null));
                    dbProfile.updateFamily(dbInfo);
                }
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            } finally {
                // Runs even after a cancelled transaction, so values computed before the failure
                // can still be stored; each is written only when it is larger than the saved one.
                if (familyDue > ProfileManager.getInstance(context).getFamilyDue()) {
                    ProfileManager.getInstance(context).setFamilyDue(familyDue);
                }
                if (myFamilyDue > ProfileManager.getInstance(context).getMyFamilyDue()) {
                    ProfileManager.getInstance(context).setMyFamilyDue(myFamilyDue);
                }
            }
            return familyId;
        }
    }

    /**
     * The family counts as valid while the stored familyDue, compared as epoch milliseconds, is
     * still in the future; a due of 0 is never valid.
     */
    public static boolean isFamilyValid(Context context) {
        return ProfileManager.getInstance(context).getFamilyDue() > System.currentTimeMillis();
    }

    /**
     * Shared reply handler: parses the orgInfo string in each reply, pairs it with the context
     * that RequestTransformer holds and getValue() returns, and saves it with
     * saveFamilyAndMembers, emitting that method's family id. A missing or malformed orgInfo makes
     * this stage fail, while errors raised during the write are caught inside
     * saveFamilyAndMembers.
     */
    private static ObservableTransformer<JSONObject, Integer> orgResponseTransformer(Context context) {
        return new RequestTransformer<Context, JSONObject, Integer>(context) {
            @Override
            public ObservableSource<Integer> apply(Observable<JSONObject> observable) {
                return observable.map(new Function<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject apply(JSONObject json) throws Exception {
                        return new JSONObject(json.getString("orgInfo"));
                    }
                })
                        .zipWith(Observable.just(getValue()), (familyInfo, ctx) -> new Pair<>(ctx, familyInfo))
                        .flatMap(new Function<Pair<Context, JSONObject>, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(Pair<Context, JSONObject> pair) throws Exception {
                                return Observable.just(pair)
                                        .map(contextJSONObjectPair ->
                                                saveFamilyAndMembers(contextJSONObjectPair.getFirst(), contextJSONObjectPair.getSecond()))
                                        .compose(RxDisposables.customSchedulerToMain());
                            }
                        });
            }
        };
    }

    /**
     * orgId is required, since getInt throws JSONException when it is absent or not a number,
     * while the other fields fall back to org.json defaults. The server's orgClass becomes the
     * display name, maxMemberNum the member count and expireTime the timestamp used in every
     * expiry check.
     */
    private static ServerFamily parseFamily(JSONObject orgInfo) throws JSONException {
        ServerFamily family = new ServerFamily();
        family.setFamilyId(orgInfo.getInt("orgId"));
        family.setName(orgInfo.optString("orgName"));
        family.setDisplayName(orgInfo.optString("orgClass"));
        family.setMemberCount(orgInfo.optInt("maxMemberNum"));
        family.setTimestamp(orgInfo.optLong("expireTime"));
        family.setEnabled(orgInfo.optBoolean("isActive"));
        return family;
    }

    /**
     * uid, orgId and memberStatus are required; the id comes from ContactProfile.makeId over orgId
     * and uid, and memberStatus becomes the type that both save methods compare with 1.
     */
    private static ContactProfile parseMember(JSONObject member) throws JSONException {
        ContactProfile profile = new ContactProfile();
        profile.setUid(member.getString("uid"));
        profile.setId(ContactProfile.makeId(member.getInt("orgId"), profile.getUid()));
        profile.updateType(member.getInt("memberStatus"));
        profile.setName(member.optString("memberName"));
        profile.updateTimestamp(member.optLong("joinTime"));
        return profile;
    }

    /**
     * Maps a server reason code to a message. Unknown codes, including -1 from a failed parse and
     * the unlisted 4006, fall back to the generic network message, while 4008 reuses the 4005 text
     * and 4011 the 4002 text.
     */
    private static int errorMessageRes(int reason) {
        switch (reason) {
            default:
                return R.string.Network_failed_try_again_later;
            case 4000:
                return R.string.family_error_4000;
            case 4001:
                return R.string.family_error_4001;
            case 4002:
                return R.string.family_error_4002;
            case 4003:
                return R.string.family_error_4003;
            case 4004:
                return R.string.family_error_4004;
            case 4005:
                return R.string.family_error_4005;
            case 4007:
                return R.string.family_error_4007;
            case 4008:
                return R.string.family_error_4005;
            case 4009:
                return R.string.family_error_4009;
            case 4010:
                return R.string.family_error_4010;
            case 4011:
                return R.string.family_error_4002;
            case 2043:
                return R.string.family_error_2043;
        }
    }

    public static void showPurchaseError(Context context, Throwable error) {
        // Callers must pass a CodedException, because the cast accepts no other type.
        CodedException e = ((CodedException) error);
        if (e.getCode() == -126) {
            // The detail carries the server's reason code
            int reason = -1;
            // If the detail is not JSON, lacks MtcPaymentInformationKey or has no integer reason,
            // the exception is ignored and reason stays -1, which errorMessageRes maps to the
            // generic message.
            try {
                JSONObject json = new JSONObject(e.getDetail());
                JSONObject paymentInfo = json.optJSONObject("MtcPaymentInformationKey");
                reason = paymentInfo.getInt("reason");
            } catch (Exception ignored) {
            }
            ToastUtils.showToast(context, errorMessageRes(reason));
        } else {
            ToastUtils.showToast(context, R.string.Network_failed_try_again_later);
        }
    }
}
