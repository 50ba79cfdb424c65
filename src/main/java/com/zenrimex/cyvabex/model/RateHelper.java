/*
 * Decides when to ask the user to rate the app and routes the answer. Callers set one of four
 * pending flags after an activity such as a call or meeting. promptRate turns the first set flag,
 * in a fixed priority, into a source label and shows a three-item dialog if shouldShowRate allows
 * it. Eligibility depends on a store intent that resolves, a stored five-star flag, and the
 * version code saved when the dialog was last shown, all kept in default shared preferences.
 * Picking the first item opens the store, which sets the five-star flag, and from then on the
 * dialog is no longer offered.
 */
package com.zenrimex.cyvabex.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.FirstRateTracker;
import com.zenrimex.cyvabex.analytics.MeMenuTracker;
import com.zenrimex.cyvabex.holder.TitleHolder;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

public class RateHelper {

    /**
     * Read by promptRate in the order voice, video, meeting, messages, so when several are set the
     * earliest one names the source.
     */
    private static boolean voiceCallPending;
    private static boolean videoCallPending;
    private static boolean messagesPending;
    private static boolean meetingPending;

    public static void promptRate(Activity activity) {
        // Returns before reading any flag while GlobalManager reports an active session, so the
        // flags stay set and a later call can still prompt.
        if (GlobalManager.getInstance().hasActiveSession()) return;

        String from = null;
        if (voiceCallPending) {
            from = "voiceCall";
        } else if (videoCallPending) {
            from = "videoCall";
        } else if (meetingPending) {
            from = "meeting";
        } else if (messagesPending) {
            from = "messages";
        }
        // With no flag set there is nothing to rate, and the flags are left as they are.
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (shouldShowRate(activity)) {
            showRateDialog(activity, from);
        }
        // These three flags are cleared whether or not the dialog was shown, while
        // voiceCallPending changes only through its setter, so a set voice flag keeps taking
        // priority until that setter clears it.
        videoCallPending = false;
        messagesPending = false;
        meetingPending = false;
    }

    public static void setVoiceCallPending(boolean isCallPending) {
        voiceCallPending = isCallPending;
    }

    public static void setVideoCallPending(boolean isCallPending) {
        videoCallPending = isCallPending;
    }

    public static void setMessagesPending(boolean isMessagesPending) {
        messagesPending = isMessagesPending;
    }

    public static void setMeetingPending(boolean isMeetingPending) {
        meetingPending = isMeetingPending;
    }

    /**
     * Returns false whenever ChannelUtils.isXiaomi is true. Example: with version code 5 and no
     * stored key_rate_version (read as 0), 0 >= 5 is false, so the dialog is allowed; once it is
     * shown and 5 is saved, it stays hidden until the version code reaches 6.
     */
    public static boolean shouldShowRate(Context context) {
        if (ChannelUtils.isXiaomi(context)) return false;
        return canOpenStore(context) && !isFiveStarClicked(context) && !shouldRemindRate(context);
    }

    /**
     * Builds the store link from this package name, using a web link when ChannelUtils.isAmazon is
     * true and the market scheme otherwise. If the launch fails, for example because no app
     * handles the link, a toast appears instead. The finally block reports the source to
     * MeMenuTracker either way.
     */
    public static void openStore(Context context, String from) {
        try {
            Uri uri;
            if (ChannelUtils.isAmazon(context)) {
                uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
            } else {
                uri = Uri.parse("market://details?id=" + context.getPackageName());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.Please_install_app_market_first);
        } finally {
            MeMenuTracker.reportRateUs(context, from);
        }
        // Also runs after a failed launch, because the exception is caught above. The version
        // check is skipped, since the dialog saves it when shown. Once marked, this check returns
        // false for good, which is why "rateus" is posted only on that first transition.
        if (!ChannelUtils.isXiaomi(context) && canOpenStore(context) && !isFiveStarClicked(context)) {
            markFiveStarClicked(context);
            RxBus.getInstance().post(new TitleHolder("rateus"));
        }
    }

    /**
     * The same store launch for another package name, without the tracking or the five-star
     * bookkeeping.
     */
    public static void openStoreFor(Context context, String packageName) {
        try {
            Uri uri;
            if (ChannelUtils.isAmazon(context)) {
                uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
            } else {
                uri = Uri.parse("market://details?id=" + packageName);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.Please_install_app_market_first);
        }
    }

    private static void showNegativeFeedback(Activity activity) {
        EventTracker.trackEventPairs(activity, "rate_negative_comments");
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    private static void onRateLater(Activity activity) {
        EventTracker.trackEventPairs(activity, "rate_later");
    }

    // True when the version code is unknown or the dialog was already shown for this version.
    private static boolean shouldRemindRate(Context context) {
        if (UiUtils.getVersionCode(context) == 0) {
            return true;
        }
        // A missing key reads as 0, so on a first run with a positive version code this gives
        // false and the dialog is allowed.
        int local = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_rate_version", 0);
        return local >= UiUtils.getVersionCode(context);
    }

    private static void saveRateVersion(Context context) {
        int localVer = UiUtils.getVersionCode(context);
        // A version code of 0 is never stored; shouldRemindRate already treats 0 as "already
        // shown".
        if (localVer == 0) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt("key_rate_version", localVer).apply();
    }

    private static boolean isFiveStarClicked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "key_rate_a_five_clicked", false);
    }

    private static void markFiveStarClicked(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean("key_rate_a_five_clicked", true).apply();
    }

    /**
     * Lets shouldShowRate and openStore skip the whole rating flow when no installed app resolves
     * the store link.
     */
    private static boolean canOpenStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (ChannelUtils.isAmazon(context)) {
            uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
        } else {
            uri = Uri.parse("market://details?id=" + context.getPackageName());
        }
        intent.setData(uri);
        return UiUtils.canResolveIntent(context, intent);
    }

    private static void showRateDialog(final Activity activity, final String from) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.Enjoying_app_label, MtcDelegate.getAppName()));

        CharSequence[] items = new CharSequence[3];
        items[0] = activity.getString(R.string.Love_it_rate_a_five);
        items[1] = activity.getString(R.string.Negative_comments);
        items[2] = activity.getString(R.string.Rating_later);
        builder.setItems(items, (dialog, which) -> onRateDialogClick(activity, from, dialog, which));

        Dialog rateDialog = builder.create();
        // The dialog can't be dismissed by a tap outside or by back, so it closes only through one
        // of the three items.
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setCancelable(false);
        rateDialog.show();

        // Saving the current version code here makes shouldRemindRate true until the version code
        // rises, so the dialog shows at most once per version.
        saveRateVersion(activity);
        FirstRateTracker.reportRateShow(from);
    }

    private static void onRateDialogClick(Activity activity, String from, DialogInterface dialog, int which) {
        // The cases match the order of the items array in showRateDialog; reordering either one
        // means changing the other.
        switch (which) {
            case 0:
                // MeMenuTracker receives the fixed source "rate_dialog", while FirstRateTracker
                // gets the flag-derived source.
                openStore(activity, "rate_dialog");
                FirstRateTracker.reportRateOk(from);
                break;
            case 1:
                showNegativeFeedback(activity);
                FirstRateTracker.reportRateNegative(from);
                break;
            case 2:
                onRateLater(activity);
                FirstRateTracker.reportRateLater(from);
                break;
        }
    }
}
