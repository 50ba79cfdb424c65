/*
 * Sends a contact request through MtcContact.Mtc_ContactCommon and exposes the single reply as an
 * Observable of MtcContactInfo. As in BuddyTasks, a one-shot MtcNotify callback is registered
 * first and its tag is passed to the call. The callback is removed again either on a non-ZOK
 * start, which ends the stream with CodedException(-102), or when the notification arrives.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.MtcContactInfo;
import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcContact;
import com.cyvabex.ui.MtcNotify;

public class ContactTasks {
    public static io.reactivex.Observable<MtcContactInfo> queryContact(String phones, String reasonExt) {
        return io.reactivex.Observable.create(new CallbackSubscriber<MtcContactInfo, String, String>(phones, reasonExt) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<MtcContactInfo> emitter) {
                long tag = MtcNotify.addCallback((what, cookie, param) -> onNotification(emitter, what, cookie, param));
                if (MtcContact.Mtc_ContactCommon(tag, getFirstArg(), getSecondArg()) != Mtc.ZOK) {
                    MtcNotify.removeCallback(tag);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }

            private static void onNotification(io.reactivex.ObservableEmitter emitter, String what, int tag, String param) {
                MtcNotify.removeCallback(tag);
                if ("MtcContactExecuteActionOkNotification".equals(what)) {
                    // The success notification carries JSON, which GsonUtils parses into
                    // MtcContactInfo. The object is emitted only when parsing yields a non-null
                    // object whose reasonExt equals "1"; otherwise the stream fails with
                    // CodedException(-130).
                    MtcContactInfo contactInfo = GsonUtils.fromJson(param, MtcContactInfo.class);
                    if (contactInfo != null && "1".equals(contactInfo.getReasonExt())) {
                        emitter.onNext(contactInfo);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-130));
                        }
                    }
                } else {
                    // Any other notification name fails with CodedException(-103). Unlike the
                    // BuddyTasks replies, the param is not attached to the exception.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-103));
                    }
                }
                emitter.onComplete();
            }
        });
    }
}
