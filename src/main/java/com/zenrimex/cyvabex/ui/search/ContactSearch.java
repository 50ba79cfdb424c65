/*
 * Resolves a typed username or phone number to a ServerFriend and reports the outcome as one
 * SearchResult item before completing; failures travel as coded errors inside the item, not
 * through onError. Both entry points follow one path: reject empty or invalid input, answer a
 * match with the signed-in user's own name or phone from ProfileManager, then query the local
 * Realm and copy any hit before the Realm closes. A record with a valid uid goes straight to
 * emitResult; otherwise UidLookup resolves the uid and the Realm is queried or updated again.
 * emitResult fetches user properties first when the buddy has no name.
 */
package com.zenrimex.cyvabex.ui.search;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.contact.ContactsUtils;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.realm.Realm;

public class ContactSearch {
    /**
     * number is compared with the profile username and, when checkUsername is true, must pass
     * UsernameValidator or the result carries -109; with checkUsername false an invalid name still
     * reaches the local and server lookup.
     */
    public static Observable<SearchResult> searchContact(final String number, final boolean checkUsername) {
        return Observable.create(new CallbackSubscriber<SearchResult, String, Boolean>(number, checkUsername) {
            @Override
            public void subscribe(final ObservableEmitter<SearchResult> emitter) {
                final SearchResult result = new SearchResult();
                // Empty or null input ends the search with code -108, sent as a normal item
                // followed by completion.
                if (TextUtils.isEmpty(number)) {
                    result.error = new CodedException(-108);
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                final ProfileManager profileManager = ProfileManager.getInstance();
                // Searching for one's own username is answered from ProfileManager alone, with no
                // Realm query and no uid lookup.
                if (number.equals(profileManager.getUserName())) {
                    ServerFriend buddy = new ServerFriend();
                    buddy.setUid(profileManager.getUid());
                    buddy.setThumbnailUrl(profileManager.getThumbnailUrl());
                    buddy.setAvatarUrl(profileManager.getHdAvatarUrl());
                    buddy.setCyvabexId(profileManager.getUserName());
                    buddy.setName(profileManager.getDisplayName());
                    buddy.setFamilyDate(profileManager.getFamilyDue());
                    buddy.setPremiumDate(profileManager.getPremiumDue());
                    buddy.setPlusDate(profileManager.getPlusDue());
                    result.contact = buddy;
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                if (checkUsername && !UsernameValidator.getInstance().validate(App.getInstance(), number, false)) {
                    result.error = new CodedException(-109);
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                // userId is the URI form of the number; the same value feeds both the local query
                // and UidLookup.
                final String userId = UserIdUtils.formatUserUri(3, number);
                // The validator runs again whatever checkUsername is; a failing name becomes a
                // null username, so the query below matches on userId only and a placeholder buddy
                // gets no id.
                final String username = UsernameValidator.getInstance().validate(App.getInstance(), number, false)
                        ? number : null;
                Realm realm= RealmHelper.getRealm();
                ServerFriend buddy;
                try {
                    buddy = BuddyRelationSync.queryBuddy(realm, null, userId,
                            false, null, null, null,
                            null, username, false);
                    if (buddy != null) {
                        // The copy replaces the Realm result while the Realm is still open; every
                        // step after the finally block works on that copy.
                        buddy = buddy.copy();
                    }
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
                // With no local record, a placeholder holding just the username stands in for the
                // buddy.
                if (buddy == null) {
                    buddy = new ServerFriend();
                    buddy.setCyvabexId(username);
                }
                // A cached buddy with a non-empty uid that isUidValid accepts skips the network
                // lookup.
                if (!TextUtils.isEmpty(buddy.getUid()) && buddy.isUidValid()) {
                    emitResult(buddy, emitter);
                    return;
                }
                // Each uid from UidLookup leads to searchOnServer; an error from the lookup or
                // thrown by searchOnServer goes to failSearch, and onErrorResumeNext then swallows
                // it so the bare subscribe() is left with no unhandled error.
                UidLookup.findUid(userId).doOnNext(uid -> searchOnServer(userId, username, emitter, uid)).doOnError(throwable -> failSearch(result, emitter, throwable)).onErrorResumeNext(Observable.empty()).subscribe();
            }

            // Queries again with the resolved uid and a final true flag. buddy is dereferenced,
            // so a null result throws and doOnError routes it to failSearch.
            private void searchOnServer(String userId, String username, ObservableEmitter<SearchResult> emitter, String uid) throws Exception {
                Realm realm = RealmHelper.getRealm();
                try {
                    ServerFriend buddy = BuddyRelationSync.queryBuddy(realm, uid,
                            userId, false, null, null, null,
                            null, username, true);
                    emitResult(buddy.copy(), emitter);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
            }

            // The throwable is not inspected: the code is -109 when checkNet reports a network and
            // -111 otherwise, so a lookup that fails offline yields -111.
            private void failSearch(SearchResult result, ObservableEmitter<SearchResult> emitter, Throwable throwable) throws Exception {
                result.error = new CodedException(MtcDelegate.checkNet(getContext()) ? -109 : -111);
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * key is a phone number matched against the profile phone; unlike searchContact, a key that
     * isValidNumber rejects gets -108, the same code as empty input.
     */
    public static Observable<SearchResult> searchContactByKey(final String key) {
        return Observable.create(new CallbackSubscriber<SearchResult, String, Void>(key) {
            @Override
            public void subscribe(final ObservableEmitter<SearchResult> emitter) {
                final SearchResult result = new SearchResult();
                if (TextUtils.isEmpty(key)) {
                    result.error = new CodedException(-108);
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                final ProfileManager profileManager = ProfileManager.getInstance();
                // A key equal to the user's own phone number is answered from ProfileManager, with
                // the phone set instead of the id.
                if (key.equals(profileManager.getPhoneNumber())) {
                    ServerFriend buddy = new ServerFriend();
                    buddy.setUid(profileManager.getUid());
                    buddy.setThumbnailUrl(profileManager.getThumbnailUrl());
                    buddy.setAvatarUrl(profileManager.getHdAvatarUrl());
                    buddy.setPhone(profileManager.getPhoneNumber());
                    buddy.setName(profileManager.getDisplayName());
                    buddy.setFamilyDate(profileManager.getFamilyDue());
                    buddy.setPremiumDate(profileManager.getPremiumDue());
                    buddy.setPlusDate(profileManager.getPlusDue());
                    result.contact = buddy;
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                if (!UiUtils.isValidNumber(key)) {
                    result.error = new CodedException(-108);
                    emitter.onNext(result);
                    emitter.onComplete();
                    return;
                }
                final String phoneUserId = UserIdUtils.formatUserUri(1, key);
                // info comes from the device contacts; its name, or null when the number has no
                // contact entry, is passed to both the local query and updatePhoneBuddy.
                final ContactInfo info = ContactsUtils.getContactInfoByNumber(key);
                Realm realm= RealmHelper.getRealm();
                ServerFriend buddy;
                try {
                    buddy = BuddyRelationSync.queryPhoneBuddy(realm, null, phoneUserId, false, info != null ? info
                            .getName() : null, null, null, key, false);
                    if (buddy != null) {
                        buddy = buddy.copy();
                    }
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
                // With no local record, a placeholder holding just the phone stands in for the
                // buddy.
                if (buddy == null) {
                    buddy = new ServerFriend();
                    buddy.setPhone(key);
                }
                if (!TextUtils.isEmpty(buddy.getUid()) && buddy.isUidValid()) {
                    emitResult(buddy, emitter);
                    return;
                }
                // Same flow as in searchContact, but the resolved uid is stored through
                // updatePhoneBuddy in searchWithContact.
                UidLookup.findUid(phoneUserId).doOnNext(uid -> searchWithContact(phoneUserId, info, emitter, uid)).doOnError(throwable -> failSearch(result, emitter, throwable)).onErrorResumeNext(Observable.empty()).subscribe();
            }

            // key comes from the enclosing method; a null from updatePhoneBuddy throws at copy(),
            // and doOnError turns that into failSearch.
            private void searchWithContact(String phoneUserId, ContactInfo info, ObservableEmitter<SearchResult> emitter, String uid) throws Exception {
                Realm realm = RealmHelper.getRealm();
                try {
                    ServerFriend buddy = BuddyRelationSync.updatePhoneBuddy(realm, uid, phoneUserId, false,
                            info != null ? info.getName() : null, null, null, key);
                    emitResult(buddy.copy(), emitter);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
            }

            // Identical to the failSearch of searchContact: -109 with a network, -111 without.
            private void failSearch(SearchResult result, ObservableEmitter<SearchResult> emitter, Throwable throwable) throws Exception {
                result.error = new CodedException(MtcDelegate.checkNet(getContext()) ? -109 : -111);
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    // Emits the buddy directly when it already has a name, otherwise fetches its properties first.
    private static void emitResult(final ServerFriend buddy, final ObservableEmitter<SearchResult> emitter) {
        if (!TextUtils.isEmpty(buddy.getName())) {
            SearchResult result = new SearchResult();
            result.contact = buddy;
            emitter.onNext(result);
            emitter.onComplete();
            return;
        }
        // A nameless buddy needs its properties fetched first. onComplete is sent only from
        // end, so both onSuccess and onError depend on end following them.
        MtcUserManager.queryUserPropAsync(buddy.getUid(), new MtcUserManager.UserPropCallback() {
            @Override
            public void begin() {
            }

            @Override
            public void onSuccess(final BuddyUpdate update) {
                final SearchResult result = new SearchResult();
                // updateFrom fills in the buddy passed in, which every caller here supplies as a
                // copy or a new placeholder, never a live Realm result.
                buddy.updateFrom(update);
                result.contact = buddy;
                emitter.onNext(result);
            }

            @Override
            public void onError(String propUri) {
                SearchResult result = new SearchResult();
                // App.getInstance supplies the context, since this static callback has no
                // subscriber context to use.
                result.error = new CodedException(MtcDelegate.checkNet(App.getInstance()) ? -109 : -111);
                emitter.onNext(result);
            }

            @Override
            public void end() {
                emitter.onComplete();
            }
        });
    }

    /**
     * Each SearchResult built in this class sets either contact or error, never both; the fields
     * are package-private so the search code fills them directly.
     */
    public static class SearchResult {
        ServerFriend contact;
        CodedException error;

        public ServerFriend getContact() {
            return contact;
        }

        public CodedException getError() {
            return error;
        }
    }
}
