/*
 * Turns a chat log entry into a share-sheet request, or forwards a local file to a contact as a
 * new outgoing message. shareImLog dispatches on the log's type to one of four private builders.
 * Each builder parses the log content (plain text, JSON, or a bean via GsonUtils) and hands
 * ShareDialog a ShareParams carrying a numeric kind, a string tag and a ShareMessage. Image
 * shares, and system-info shares without a link, first fetch the picture through ImageLoader2,
 * showing a progress dialog between onStart and onResult, and open the sheet only once a non-null
 * local path arrives. The sendToPerson, shareImageTo and shareVideoTo helpers return silently when
 * the recipient or the file is missing.
 */
package com.zenrimex.cyvabex.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageShare {

    /**
     * Type 6 goes to shareImage, 2 to shareText, 8 to shareVideo and 12 to shareSystemInfo; any
     * other type returns before the report, so only these four types can reach ImTracker. The
     * report is made only when the log's uid passes UserIdUtils.isSystemUid. It runs as soon as
     * the share call returns, which for images and linkless system info is before the asynchronous
     * fetch finishes, and it also runs when shareVideo bailed out early.
     */
    public static void shareImLog(final Activity activity, CallLog log, final boolean group) {
        switch (log.getType()) {
            case 6:
                shareImage(activity, log, group);
                break;
            case 2:
                shareText(activity, log, group);
                break;
            case 8:
                shareVideo(activity, log, group);
                break;
            case 12:
                shareSystemInfo(activity, log);
                break;
            default:
                return;
        }
        if (UserIdUtils.isSystemUid(log.getUid())) {
            ImTracker.reportImShare(log);
        }
    }

    /**
     * With a non-empty link, the title and link are shared at once as kind 5, the same kind
     * shareText uses. Otherwise the cover image is fetched and shared as kind 3 with the title and
     * the "link" invite source text; both branches use the tag "sysmsgLink".
     */
    private static void shareSystemInfo(final Activity activity, CallLog log) {
        final ImSystemInfo.MtcImParametersKeyBean info = GsonUtils.fromJson(log.getContent(), ImSystemInfo.MtcImParametersKeyBean.class);
        if (!TextUtils.isEmpty(info.getLink())) {
            ShareDialog.showShareSheet(activity, activity.getString(R.string.Share), new ShareParams.Builder(5, "sysmsgLink",
                    new ShareMessage.Builder(info.getTitle(), info.getLink()).build()).build());
        } else {
            ImageLoader2.fetchImageAsync(ImageLoader2.normalizeUrl(info.getCover()), null, new ImageLoader2.LoadCallback() {
                // Shared between onStart and onResult of this one callback; onResult dismisses and
                // clears it before checking the path, so the dialog closes even when path is null.
                private ProgressDialog progressDialog;

                @Override
                public void onStart() {
                    progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.Loading));
                }

                @Override
                public void onResult(String path) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (path == null) {
                        return;
                    }

                    // The downloaded local path travels through ShareImage's setCaption, the same
                    // way shareImage hands over its file.
                    ShareDialog.showShareSheet(activity, activity.getString(R.string.Share), new ShareParams.Builder(3, "sysmsgLink",
                            new ShareMessage.Builder(info.getTitle(), ShareMessage.inviteSourceText("link")).build())
                            .setImage(new ShareImage.Builder().setCaption(path).build()).build());
                }
            });
        }
    }

    private static void shareVideo(final Activity activity, CallLog log, final boolean group) {
        try {
            // 视频只用本地的
            JSONObject jsonObject = new JSONObject(log.getContent());
            final String videoLocalPath = jsonObject.optString("videoLocalPath");

            if (!MessageManager.isReadableFileOrUrl(videoLocalPath)) {
                return;
            }

            ShareDialog.showShareSheet(activity, activity.getString(R.string.Share), new ShareParams.Builder(4, group ? "groupImVideo" : "imVideo",
                    new ShareMessage.Builder(activity.getString(R.string.From_CyvaBex), ShareMessage.inviteSourceText(group ? "giv" : "iv")).build())
                    .setTarget(new ShareContent.Builder().setText(Uri.parse(videoLocalPath).getPath()).build()).build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The normalized originalUrl is fetched, with compressedPath passed as the second
     * fetchImageAsync argument. The tag and invite source switch on group ("groupImImage"/"gii"
     * versus "imImage"/"ii"). Any exception thrown while parsing or starting the fetch is caught
     * and printed.
     */
    private static void shareImage(final Activity activity, CallLog log, final boolean group) {
        try {
            JSONObject jsonObject = new JSONObject(log.getContent());
            String thumbUrl = jsonObject.optString("compressedPath");
            ImageLoader2.fetchImageAsync(ImageLoader2.normalizeUrl(jsonObject.optString("originalUrl")), thumbUrl, new ImageLoader2.LoadCallback() {
                private ProgressDialog progressDialog;

                @Override
                public void onStart() {
                    progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.Loading));
                }

                @Override
                public void onResult(String path) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (path == null) {
                        return;
                    }

                    ShareDialog.showShareSheet(activity, activity.getString(R.string.Share), new ShareParams.Builder(3, group ? "groupImImage" : "imImage",
                            new ShareMessage.Builder(activity.getString(R.string.From_CyvaBex), ShareMessage.inviteSourceText(group ? "gii" : "ii")).build())
                            .setImage(new ShareImage.Builder().setCaption(path).build()).build());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw log content becomes the message text, shared as kind 5; the tag and invite source
     * switch on group ("groupImText"/"git" versus "imText"/"it").
     */
    private static void shareText(Activity activity, CallLog log, final boolean group) {
        ShareDialog.showShareSheet(activity, activity.getString(R.string.Share), new ShareParams.Builder(5, group ? "groupImText" : "imText",
                new ShareMessage.Builder(log.getContent(), ShareMessage.inviteSourceText(group ? "git" : "it")).build()).build());
    }

    /**
     * A null recipient is ignored; otherwise the text goes straight to MtcUserManager.sendText
     * with an empty third argument.
     */
    public static void sendToPerson(String imText, Person forwardSender) {
        if (forwardSender == null) {
            return;
        }
        MtcUserManager.sendText(forwardSender, imText, "");
    }

    /**
     * Builds a throwaway outgoing CallLog of type 6, the type shareImLog routes to shareImage,
     * addressed with the person's uid, uri and display name. It then hands that log and a file Uri
     * to MtcUserManager.sendPhoto. An empty path or a file that does not exist returns without
     * sending.
     */
    public static void shareImageTo(Context context, String imagePath, Person forwardSender) {
        if (forwardSender == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return;
        }
        CallLog tmpLog = CallLog.createOutgoing(forwardSender.getUid(), forwardSender.getUri(), forwardSender.getDisplayName(), 6, "");
        MtcUserManager.sendPhoto(context, tmpLog, Uri.fromFile(imageFile));
    }

    /**
     * Same flow as shareImageTo, but with type 8 and MtcUserManager.sendVideo; the null, empty and
     * existence checks are separate early returns.
     */
    public static void shareVideoTo(Context context, String videoPath, Person forwardSender) {
        if (forwardSender == null) {
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return;
        }
        CallLog tmpLog = CallLog.createOutgoing(forwardSender.getUid(), forwardSender.getUri(), forwardSender.getDisplayName(), 8, "");
        MtcUserManager.sendVideo(context, tmpLog, Uri.fromFile(videoFile));
    }
}
