/*
 * Sends the analytics events of the sign-up, sign-in and account screens through a single private
 * helper. Every public method names one event and passes its details as alternating key and value
 * strings. Several methods share one event name and differ only in their pairs: action,
 * submitResult, cyvaBexIdLogin and kidsInvalidId work this way. A null context falls back to the
 * application instance, so events can be sent where no context is at hand.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.App;

/**
 * The events of the sign-up, sign-in and account screens. Each is reported through
 * EventTracker as one event with its details as key/value pairs.
 */
public class Analytics {

    /**
     * keyAndValues must alternate key, value, key, value. An odd count would leave a key without
     * its value. With a null context the App instance is used.
     */
    private static void track(Context context, String event, String... keyAndValues) {
        EventTracker.trackEventPairs(context != null ? context : App.getInstance(), event, keyAndValues);
    }

    public static void init(Context context) {
        track(context, "signUpInit");
    }

    // ---- pages ----

    public static void startPage(Context context, String page) {
        // pageStart and pageEnd carry the same page key, so the two events can be matched for a
        // page.
        track(context, "pageStart", "page", page);
    }

    public static void endPage(Context context, String page) {
        track(context, "pageEnd", "page", page);
    }

    public static void onPageShow(Context context, String from) {
        track(context, "pageShow", "from", from);
    }

    public static void trackPageShown(Context context) {
        track(context, "pageShow");
    }

    public static void trackPageView(Context context) {
        track(context, "pageView");
    }

    public static void trackCyvaBexIdPage(Context context, boolean setId) {
        // The boolean selects the type value: true gives "set" and false gives "pick".
        track(context, "cyvaBexIdPage", "type", setId ? "set" : "pick");
    }

    // ---- actions ----

    public static void trackClick(Context context, String action) {
        track(context, "click", "action", action);
    }

    public static void trackAction(Context context, String action) {
        track(context, "action", "action", action);
    }

    public static void trackActionWithContinue(Context context, String action) {
        // Uses the same "action" event as trackAction, with an extra pair continue=true.
        // trackAction sends no continue pair at all.
        track(context, "action", "action", action, "continue", "true");
    }

    public static void trackContinueStateClick(Context context, String state) {
        track(context, "continueClick", "state", state);
    }

    public static void trackContinueShown(Context context) {
        track(context, "continueShow");
    }

    public static void trackNext(Context context, String page) {
        track(context, "next", "page", page);
    }

    public static void trackResult(Context context, boolean success, String page) {
        // success selects the result value: true gives "ok" and false gives "fail".
        track(context, "result", "page", page, "result", success ? "ok" : "fail");
    }

    public static void trackChangeCyvaBexId(Context context) {
        track(context, "changeCyvaBexId");
    }

    // ---- submit ----

    public static void onSubmit(Context context, String from) {
        track(context, "submit", "from", from);
    }

    public static void onSubmitSuccess(Context context, String from) {
        // Success and failure share the submitResult event. Only failure adds a reason pair.
        track(context, "submitResult", "from", from, "result", "ok");
    }

    public static void onSubmitError(Context context, String from, String reason) {
        track(context, "submitResult", "from", from, "result", "fail", "reason", reason);
    }

    public static void onReasonDialogConfirm(Context context, String reason) {
        track(context, "reasonDialogConfirm", "reason", reason);
    }

    public static void logBirthdaySubmit(Context context, String value) {
        track(context, "birthdaySubmit", "value", value);
    }

    public static void logNicknameSubmit(Context context) {
        track(context, "nicknameSubmit");
    }

    public static void logAvailableIds(Context context, int count) {
        // The count is sent as text, so 3 becomes "3".
        track(context, "availableIds", "count", String.valueOf(count));
    }

    public static void logKidsDialogResult(Context context, boolean download) {
        track(context, "kidsAppDialog", "result", download ? "download" : "cancel");
    }

    public static void logTimeout(Context context) {
        track(context, "requestTimeout");
    }

    public static void logError(Context context) {
        track(context, "requestError");
    }

    public static void logSubscribeStart() {
        // There is no context parameter, so track always falls back to the App instance here.
        track(null, "subscribeStart");
    }

    // ---- verification code ----

    public static void trackVerifyCodeShow(Context context, String type, String from) {
        track(context, "verifyCodeShow", "type", type, "from", from);
    }

    public static void trackVerifyCodeResult(Context context, String type, String from, String result) {
        track(context, "verifyCodeResult", "type", type, "from", from, "result", result);
    }

    public static void trackNotReceiveCodeClick(Context context, String type, String from) {
        track(context, "notReceiveCodeClick", "type", type, "from", from);
    }

    public static void trackFeedbackShow(Context context, String type) {
        track(context, "feedbackShow", "type", type);
    }

    public static void trackFeedbackSubmit(Context context, String type) {
        track(context, "feedbackSubmit", "type", type);
    }

    // ---- sign-in with a CyvaBex ID ----

    public static void onCyvaBexIdLoginShow(Context context) {
        // The cyvaBexIdLogin event marks its steps show, start and result through the step key.
        track(context, "cyvaBexIdLogin", "step", "show");
    }

    public static void onCyvaBexIdLoginStart(Context context) {
        track(context, "cyvaBexIdLogin", "step", "start");
    }

    public static void onCyvaBexIdLoginSuccess(Context context) {
        // Success and failure both report step "result". Failure adds the code as text, so code 5
        // becomes "code"="5".
        track(context, "cyvaBexIdLogin", "step", "result", "result", "ok");
    }

    public static void onCyvaBexIdLoginFail(Context context, int code) {
        track(context, "cyvaBexIdLogin", "step", "result", "result", "fail", "code", String.valueOf(code));
    }

    public static void onKidsForgotPasswordClick(Context context) {
        track(context, "kidsForgotPassword");
    }

    public static void onKidsInvalidIdShow(Context context) {
        // Show and gotIt share the kidsInvalidId event and differ only in the action value.
        track(context, "kidsInvalidId", "action", "show");
    }

    public static void onKidsInvalidIdGotIt(Context context) {
        track(context, "kidsInvalidId", "action", "gotIt");
    }

    // ---- sign-up contacts steps ----

    public static void trackShow(Context context, String from, String userType) {
        // String.valueOf on a null userType gives the text "null", so the pair is still sent.
        track(context, "contactsConnectShow", "from", from, "userType", String.valueOf(userType));
    }

    public static void trackInviteShow(Context context, String from, String userType) {
        track(context, "contactsInviteShow", "from", from, "userType", String.valueOf(userType));
    }

    public static void trackButtonClick(Context context, String from, String userType, String button) {
        track(context, "contactsButtonClick", "from", from, "userType", String.valueOf(userType), "button", button);
    }

    public static void trackPermissionResult(Context context, String from, String userType, String action,
                                             String result) {
        // Five pairs are sent: from, userType, action, result, plus the event name itself.
        track(context, "contactsPermission", "from", from, "userType", String.valueOf(userType),
                "action", action, "result", result);
    }

    public static void trackFooterShown(Context context) {
        track(context, "contactsFooterShow");
    }

    /**
     * Despite its generic name, this method always sends the contactsAction event with one action
     * pair.
     */
    public static void trackEvent(Context context, String action) {
        track(context, "contactsAction", "action", action);
    }
}
