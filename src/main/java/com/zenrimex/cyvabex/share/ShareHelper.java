/*
 * Builds and launches share actions for system share sheets, the WeChat and QQ SDKs, SMS, email,
 * several named apps and an in-app contact picker. Each share method returns an RxJava
 * Observable<Boolean>, and nothing runs until the caller subscribes. Most flows do their bitmap
 * decoding and file writing on the io scheduler, then build and launch the intent or SDK request
 * on the main thread. The Boolean they emit is what the launcher or SDK call reports. Image
 * content comes from ShareImage in a fixed order of sources and is written into a share cache
 * directory, which is emptied before each write, then exposed through a FileProvider or file URI.
 * Flows with a loading dialog show one static dialog on subscribe and hide it on termination or
 * disposal.
 */
package com.zenrimex.cyvabex.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.snsshare.InviteSource;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.BitmapCompressor;
import com.zenrimex.cyvabex.utils.ClipboardUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.zxing.encoding.QrCodeUtils;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapLoader;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享公用类
 */

public class ShareHelper {

    /**
     * Shared by every flow that calls toggleLoading. Because it is static, concurrent shares show
     * and hide the same dialog, and the dialog created for one context stays referenced here until
     * a later show replaces it.
     */
    private static Dialog loadingDialog;


    // 系统分享
    public static Observable<Boolean> shareToSystem(Context context, ShareParams params) {
        // Nothing runs until subscription. The first map runs on the io scheduler because it
        // decodes and writes bitmaps. The chooser is launched on the main thread. The emitted
        // Boolean is whatever SocialLauncher.startIntent returns for the chooser intent.
        return Observable.just(new Pair<>(context, params))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ShareImage shareImage = pair.getSecond().getImage();
                    ShareContent shareContent = pair.getSecond().getTarget();
                    File file = null;
                    // Image sources are tried in a fixed order: icon, caption as a file path,
                    // getSizeLimit() as a resource id, then the raw image. Only the first one
                    // present is used. Icon and caption images go through addWatermark; resource
                    // and raw images are saved as they are.
                    if (shareImage != null) {
                        intent.setType("image/*");
                        if (shareImage.getIcon() != null) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), shareImage.getIcon()));
                        } else if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            Bitmap bitmap;
                            try {
                                // The caption string is decoded as a file path. An
                                // OutOfMemoryError is caught so that the smaller sampled decode
                                // below can try again at the screen width.
                                bitmap = BitmapLoader.decodeFile(pair.getFirst(), shareImage.getCaption());
                            } catch (OutOfMemoryError error) {
                                // 大图OOM时改用降采样的方式解码
                                bitmap = BitmapUtil.decodeSampledBitmap(pair
                                        .getFirst(), shareImage.getCaption(), pair.getFirst().getResources().getDisplayMetrics().widthPixels);
                            }
                            // A decode that yields null leaves file null, so the intent falls back
                            // to a plain text share below.
                            if (bitmap != null) {
                                file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), bitmap));
                            }
                        } else if (shareImage.getSizeLimit() != 0) {
                            file = saveResourceToFile(pair.getFirst(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            file = saveBitmapToCache(pair.getFirst(), shareImage.getImage());
                        }
                    } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getText())) {
                        // 分享视频
                        intent.setType("video/*");
                        // The video path is used as given. No copy is made and existence is not
                        // checked, so getShareUri runs directly on this path.
                        file = new File(shareContent.getText());
                    }
                    // Text is the fallback in two cases: no file was produced, or the file could
                    // not be turned into a URI. For example, an image share whose decode returned
                    // null still sends text/plain with the composed message.
                    boolean shouldShareText = file == null;
                    if (!shouldShareText) {
                        try {
                            // On API 24 and later, getShareUri also sets the read and write grant
                            // flags on this same intent. The receiving app needs them to open the
                            // content URI.
                            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                        } catch (IllegalArgumentException e) {
                            // FileProvider.getUriForFile throws IllegalArgumentException for a
                            // file outside its configured paths. The error is reported as
                            // non-fatal, and the intent becomes a text share instead of failing
                            // the stream.
                            shouldShareText = true;
                            Logger.reportNonFatal("onShare fail, type=" + intent.getType() + ", path=" + file.getAbsolutePath());
                        }
                    }
                    if (shouldShareText) {
                        intent.putExtra(Intent.EXTRA_TEXT, pair.getSecond().getContent().composeText(pair.getSecond().getMessage()));
                        // Setting the type here replaces the image or video type set earlier, so a
                        // text-only intent never carries a media type.
                        intent.setType("text/plain");
                    }
                    return new Pair<>(pair.getFirst(), intent);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    // createChooser shows the system picker titled with R.string.Share_to rather
                    // than sending straight to a default handler.
                    return SocialLauncher.startIntent(pair.getFirst(), Intent.createChooser(pair.getSecond(), pair.getFirst().getString(R.string.Share_to)));
                })
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe sits after the observeOn calls, but it still runs on the
                    // subscribing thread before Observable.just emits. The dialog is therefore
                    // requested before the io work starts.
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    // doOnTerminate runs where the terminal event is delivered, which is the main
                    // thread after the last observeOn, for both completion and errors from the io
                    // step. doOnDispose covers a caller that disposes early. A second hide does
                    // nothing, because toggleLoading only dismisses a dialog that is showing.
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                });
    }

    /**
     * Runs entirely on the subscribing thread and shows no loading dialog. The source's
     * getContent() is used as the audio file path, and the composed text travels in the same
     * chooser intent as the stream. An IllegalArgumentException from getShareUri is not caught, so
     * it ends the stream with an error.
     */
    public static Observable<Boolean> shareAudio(Context context, ShareParams params) {

        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ShareMessage content = pair.getSecond().getContent();
                    InviteSource source = pair.getSecond().getSource();
                    intent.setType("audio/*");
                    File file = new File(source.getContent());
                    intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                    intent.putExtra(Intent.EXTRA_TEXT, content.composeText(pair.getSecond().getMessage()));
                    return SocialLauncher.startIntent(pair.getFirst(), Intent.createChooser(intent, pair.getFirst().getString(R.string.Share_to)));
                });
    }

    // 微信分享
    public static Observable<Boolean> shareToWeChat(Context context, ShareParams params, boolean isSessionOrTimeline) {
        // Builds the message on the subscribing thread, adds a thumbnail on io, then sends on the
        // main thread. The emitted Boolean is the return value of IWXAPI.sendReq, which only shows
        // whether the request was handed over.
        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    // Registration runs on every share, before the sending API instance is
                    // created. registerWeChat builds its own instance with the extra true
                    // argument, separate from the one created on the next line.
                    registerWeChat(pair.getFirst());
                    IWXAPI api = WXAPIFactory.createWXAPI(pair
                            .getFirst(), pair.getFirst().getString(R.string.wx_app_id));
                    ShareMessage content = pair.getSecond().getContent();
                    WXMediaMessage msg;
                    // isTextShare sends the composed text. Every other case sends a webpage whose URL
                    // is the content signature.
                    if (pair.getSecond().isTextShare()) {
                        WXTextObject textObject = new WXTextObject();
                        textObject.text = content.composeText(pair.getSecond().getMessage());
                        msg = new WXMediaMessage(textObject);
                        msg.description = textObject.text;
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The content signature becomes the page URL. It is the same value
                        // copyShareLink puts on the clipboard.
                        webpage.webpageUrl = content.getSignature();
                        msg = new WXMediaMessage(webpage);
                        // A non-empty footer takes precedence; otherwise the params message is
                        // used. For example, footer "" and message "Hi" give the description "Hi".
                        String description = !TextUtils.isEmpty(content.getFooter()) ? content.getFooter() : pair.getSecond().getMessage();
                        // The description is appended to the title only when isSessionOrTimeline
                        // and isInvite are both true. For example, header "A" and description "B"
                        // give "A B".
                        msg.title = isSessionOrTimeline && pair.getSecond().isInvite() ? (content.getHeader() + " " + description) : content.getHeader();
                        msg.description = description;
                    }
                    return new Pair<>(api, msg);
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(pair -> {
                    // Reads the captured params rather than the pair, but both are the same
                    // ShareParams, so this check agrees with the isTextShare branch above. Text
                    // messages get no thumbnail.
                    if (!params.isTextShare()) {
                        Bitmap bmp = getAppIconBitmap(context);
                        // The app icon is scaled and compressed with the arguments 150, 150 and 32
                        // * 1024 = 32768, and the bytes become the message's thumbData.
                        ByteArrayOutputStream output = BitmapCompressor.compressScaled(bmp, Bitmap.CompressFormat.PNG, 150, 150, 32 * 1024);
                        byte[] result = output.toByteArray();
                        try {
                            // Closing a ByteArrayOutputStream has no effect. The try exists only
                            // because close() declares IOException.
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pair.getSecond().thumbData = result;
                        // The icon bitmap goes back to ImageLoader2's pool only after its bytes
                        // have been copied out. Any use of bmp after this line would work on a
                        // pooled bitmap.
                        ImageLoader2.putPooledBitmap(context, bmp);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction string is a JSON object holding isInvite, from, moments and
                    // the current time in milliseconds. If building it throws JSONException, "img"
                    // followed by the time is used instead, for example "img123".
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("isInvite", params.isInvite());
                        obj.put("from", params.getText());
                        obj.put("moments", isSessionOrTimeline);
                        obj.put("currentTimeMillis", System.currentTimeMillis());
                        req.transaction = obj.toString();
                    } catch (JSONException e) {
                        req.transaction = "img" + System.currentTimeMillis();
                    }

                    req.message = pair.getSecond();
                    // true selects WXSceneTimeline and false selects WXSceneSession. The same flag
                    // is also recorded as "moments" in the transaction.
                    req.scene = isSessionOrTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    return pair.getFirst().sendReq(req);
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                });
    }

    // 微信图片分享
    public static Observable<Boolean> shareToMoments(Context context, ShareParams params, boolean isSessionOrTimeline) {
        // Sends an image message. The first map sets up a webpage object, but the io step replaces
        // mediaObject with a WXImageObject, so the signature remains only as the description and
        // the title is empty.
        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    registerWeChat(pair.getFirst());
                    IWXAPI api = WXAPIFactory.createWXAPI(pair
                            .getFirst(), pair.getFirst().getString(R.string.wx_app_id));
                    ShareMessage content = pair.getSecond().getContent();
                    String shareUrl = content.getSignature();
                    WXWebpageObject webPageObject = new WXWebpageObject();
                    webPageObject.webpageUrl = shareUrl;
                    WXMediaMessage msg = new WXMediaMessage(webPageObject);
                    msg.title = "";
                    msg.description = shareUrl;
                    return new Pair<>(api, msg);
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(pair -> {
                    ShareImage shareImage = params.getImage();
                    Bitmap bmp = null;
                    Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
                    // Image sources are checked in a different order from shareToSystem: caption
                    // path first, then icon, resource id and raw image.
                    if (shareImage != null) {
                        if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            // Only captions ending in "jpg" switch to JPEG. For example, "a.jpg"
                            // gives JPEG, while "a.jpeg" and "a.png" stay PNG. The format chosen
                            // here is used for both the thumbnail and the full image.
                            fmt = shareImage.getCaption().endsWith("jpg") ? Bitmap.CompressFormat.JPEG : fmt;
                            // A null decode passes through addWatermark unchanged and is replaced
                            // by the app icon below.
                            bmp = addWatermark(context, BitmapLoader.decodeFile(context, shareImage.getCaption()));
                        } else if (shareImage.getIcon() != null) {
                            bmp = addWatermark(context, shareImage.getIcon());
                        } else if (shareImage.getSizeLimit() != 0) {
                            // getSizeLimit() is passed as a resource id, as in the other flows,
                            // but here it is decoded in memory rather than saved to a file.
                            bmp = BitmapLoader.decodeResource(context, context.getResources(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            bmp = shareImage.getImage();
                        }
                    }
                    // Every path ends with some bitmap. With no ShareImage, or when every source
                    // gives null, the app icon is sent, so the image message is never empty.
                    if (bmp == null) {
                        bmp = getAppIconBitmap(context);
                    }
                    // The thumbnail is made first: scaled with 150, 150 and the argument 32 * 1024
                    // = 32768, then stored as thumbData.
                    ByteArrayOutputStream output = BitmapCompressor.compressScaled(bmp, fmt, 150, 150, 32 * 1024);
                    byte[] result = output.toByteArray();
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pair.getSecond().thumbData = result;

                    WXImageObject imgObj = new WXImageObject();
                    // The full image is compressed again from the same bitmap, with a limit
                    // argument of 10 * 1024 * 1024 = 10485760. This is why bmp must not be pooled
                    // until both compressions are done.
                    output = BitmapCompressor.compressToLimit(bmp, fmt, 10 * 1024 * 1024);
                    byte[] imageData = output.toByteArray();
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imgObj.imageData = imageData;
                    pair.getSecond().mediaObject = imgObj;
                    // A bitmap this flow created is returned to the pool only after both
                    // compressions have used it. Bitmaps owned by the caller are not pooled.
                    if (shareImage == null || (bmp != shareImage.getIcon() && bmp != shareImage.getImage())) {
                        ImageLoader2.putPooledBitmap(context, bmp);
                    }
                    // Logs both byte lengths so that oversized payloads can be seen when sendReq
                    // fails.
                    Logger.info("InvitationUtils", "WXImageObject, thumbDataLength=" + result.length + ", imageDataLength=" + imageData.length);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    // Builds the same transaction JSON as shareToWeChat. Here a failed build is
                    // logged before the "img" plus time fallback is used.
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    String transaction;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("isInvite", params.isInvite());
                        obj.put("from", params.getText());
                        obj.put("moments", isSessionOrTimeline);
                        obj.put("currentTimeMillis", System.currentTimeMillis());
                        transaction = obj.toString();
                    } catch (JSONException e) {
                        Logger.errorWithException("", "Generate transaction fail", e);
                        transaction = "img" + System.currentTimeMillis();
                    }
                    req.transaction = transaction;
                    req.message = pair.getSecond();
                    req.scene = isSessionOrTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    boolean result = pair.getFirst().sendReq(req);
                    // A false result is logged but still emitted as false rather than turned into
                    // an error.
                    if (!result) {
                        Logger.error("InvitationUtils", "onShareImageViaWeChat.sendReq fail");
                    }
                    return result;
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                });

    }

    // QQ分享
    public static Observable<Boolean> shareToQq(Activity activity, ShareParams params) {
        // QQAuth and QQShare are created on the subscribing thread. The file work runs on io, and
        // shareToQQ runs on the main thread with the given Activity. The emitted true only means
        // the request was handed to the SDK; the real outcome reaches the IUiListener.
        return Observable.just(new Pair<>(activity, params))
                .map(pair -> {
                    QQAuth auth = QQAuth.createInstance(pair.getFirst().getString(R.string.qq_app_id), pair
                            .getFirst().getApplicationContext());
                    QQShare share = new QQShare(pair.getFirst(), auth.getQQToken());
                    // The QQShare is paired with the original (activity, params) pair, which is
                    // why the next step reads getSecond().getSecond().
                    return new Pair<>(share, pair);
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    ShareImage shareImage = pair.getSecond().getSecond().getImage();
                    ShareFiles shareFiles = new ShareFiles();
                    if (shareImage != null) {
                        // Same source order and watermarking as shareToSystem, but without the
                        // OutOfMemoryError fallback for caption decoding.
                        if (shareImage.getIcon() != null) {
                            shareFiles.imageFile = saveBitmapToCache(pair.getSecond().getFirst(), addWatermark(pair.getSecond().getFirst(), shareImage.getIcon()));
                        } else if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            shareFiles.imageFile = saveBitmapToCache(pair.getSecond().getFirst(), addWatermark(pair.getSecond().getFirst(), BitmapLoader.decodeFile(pair.getSecond().getFirst(), shareImage.getCaption())));
                        } else if (shareImage.getSizeLimit() != 0) {
                            shareFiles.imageFile = saveResourceToFile(pair.getSecond().getFirst(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            shareFiles.imageFile = saveBitmapToCache(pair.getSecond().getFirst(), shareImage.getImage());
                        }
                    }
                    // An app-icon thumbnail is saved only when no image file exists. Its presence
                    // is what selects the link share below.
                    if (shareFiles.imageFile == null) {
                        shareFiles.thumbFile = saveBitmapToCache(pair.getSecond().getFirst(), getAppIconBitmap(pair.getSecond().getFirst()));
                    }
                    Bundle bundle = new Bundle();
                    // saveBitmapToCache returns null only when saving fails. So when imageFile is
                    // null and the thumbnail was saved, the link branch below fills the bundle.
                    if (shareFiles.imageFile != null) {
                        // An image share sends only the local path and app name, plus the
                        // SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE extra flag.
                        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareFiles.imageFile.getAbsolutePath());
                        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, MtcDelegate.getAppName());
                        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
                    } else if (shareFiles.thumbFile != null) {
                        String shareUrl = pair.getSecond().getSecond().getContent().getSignature();
                        String title = pair.getSecond().getSecond().getContent().getHeader();
                        // The summary takes the footer when it is non-empty and the params message
                        // otherwise, the same rule as the WeChat description.
                        String descr = !TextUtils.isEmpty(pair.getSecond().getSecond().getContent().getFooter()) ? pair.getSecond().getSecond().getContent().getFooter() : pair.getSecond().getSecond().getMessage();
                        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, descr);
                        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareFiles.thumbFile.getAbsolutePath());
                        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, MtcDelegate.getAppName());
                    }
                    // If neither file could be saved, the bundle stays empty and is still passed
                    // to shareToQQ.
                    return new Pair<>(pair.getFirst(), bundle);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    // The listener is anonymous and captures activity and params, so the outcome
                    // is reported only through analytics, never back into this stream.
                    pair.getFirst().shareToQQ(activity, pair.getSecond(), new IUiListener() {
                        @Override
                        public void onError(UiError uiError) {
                            // Each callback logs one event, "inviteResult" or "shareResult"
                            // depending on isInvite, with flat key/value pairs: from, to = "qq",
                            // result and, on error only, the SDK's error message.
                            EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteResult" : "shareResult", new String[]{"from", params
                                    .getText(), "to", "qq", "result", "fail", "error", uiError.errorMessage});
                        }

                        @Override
                        public void onComplete(Object o) {
                            EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteResult" : "shareResult", new String[]{"from", params
                                    .getText(), "to", "qq", "result", "ok"});
                        }

                        @Override
                        public void onCancel() {
                            EventTracker.trackEventPairs(activity, params.isInvite() ? "inviteResult" : "shareResult", new String[]{"from", params
                                    .getText(), "to", "qq", "result", "cancel"});
                        }
                    });
                    // Always true once shareToQQ returns, whatever the user later does in the
                    // share screen.
                    return true;
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(activity, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(activity, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(activity, false);
                });

    }

    // SMS分享
    public static Observable<Boolean> shareBySms(Context context, ShareParams params) {
        // Runs on the subscribing thread with no dialog. getTitle() supplies the recipient after
        // "smsto:", so a title X gives the URI smsto:X.
        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    Uri smsToUri = Uri.parse("smsto:" + pair.getSecond().getTitle());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    // The composed text goes in the "sms_body" extra, not EXTRA_TEXT.
                    intent.putExtra("sms_body", pair.getSecond().getContent().composeText(pair.getSecond().getMessage()));
                    return SocialLauncher.startIntent(pair.getFirst(), intent);
                });
    }

    // Email分享
    public static Observable<Boolean> shareByEmail(Context context, ShareParams params) {
        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    // getSubtitle() is the recipient after "mailto:", so a subtitle X gives
                    // mailto:X. Subject and body come from the content header and composed text.
                    Uri mailToUri = Uri.parse("mailto:" + pair.getSecond().getSubtitle());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, mailToUri);
                    ShareMessage content = pair.getSecond().getContent();
                    intent.putExtra(Intent.EXTRA_SUBJECT, content.getHeader());
                    intent.putExtra(Intent.EXTRA_TEXT, content.composeText(pair.getSecond().getMessage()));
                    return SocialLauncher.startIntent(pair.getFirst(), intent);
                });
    }

    /**
     * Delegates to the app component's share. Thread use, dialog and result are whatever that
     * component's Observable provides.
     */
    public static Observable<Boolean> shareViaPrimaryChannel(Activity activity, ShareParams params) {
        return App.getInstanceFrom(activity).getJComponent().share(activity, params);
    }

    /**
     * Same delegation as shareViaPrimaryChannel, but to the component's shareFallback.
     */
    public static Observable<Boolean> shareViaSecondaryChannel(Activity activity, ShareParams params) {
        return App.getInstanceFrom(activity).getJComponent().shareFallback(activity, params);
    }

    /**
     * Runs entirely on the subscribing thread with no loading dialog, so any file writes below
     * happen there as well. The composed text is always attached, with or without media.
     */
    public static Observable<Boolean> shareToTwitter(Context context, ShareParams params) {
        return Observable.just(new Pair<>(context, params))
                .map(pair -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, pair.getSecond().getContent().composeText(pair.getSecond().getMessage()));
                    ShareImage shareImage = pair.getSecond().getImage();
                    ShareContent shareContent = pair.getSecond().getTarget();
                    File file = null;
                    if (shareImage != null) {
                        intent.setType("image/*");
                        // Without a caption, a non-zero getSizeLimit() is taken as a drawable
                        // resource id, else the icon or the raw image is used. A caption is used
                        // directly as a file path, with no watermark.
                        if (TextUtils.isEmpty(shareImage.getCaption())) {
                            if (shareImage.getSizeLimit() != 0) {
                                file = saveResourceToFile(pair.getFirst(), shareImage.getSizeLimit());
                            } else if (shareImage.getIcon() != null) {
                                file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), shareImage.getIcon()));
                            } else if (shareImage.getImage() != null) {
                                file = saveBitmapToCache(pair.getFirst(), shareImage.getImage());
                            }
                        } else {
                            file = new File(shareImage.getCaption());
                        }
                    } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getText())) {
                        intent.setType("video/*");
                        file = new File(shareContent.getText());
                    }
                    // Any failure while building the URI is swallowed. The intent then carries
                    // only text, but keeps the media type set above.
                    if (file != null) {
                        try {
                            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                        } catch (Exception e) {
                        }
                    }
                    // Only activities that accept this exact intent are considered. The first
                    // whose package name, lowercased, starts with "com.twitter" is set as the
                    // explicit class, so "com.twitter.android" would match. With no match, the web
                    // fallback is used instead of a chooser.
                    PackageManager pm = pair.getFirst().getPackageManager();
                    List<ResolveInfo> appsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean resolved = false;
                    for (ResolveInfo info : appsList) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            resolved = true;
                            break;
                        }
                    }
                    if (resolved) {
                        return SocialLauncher.startIntent(pair.getFirst(), intent);
                    } else {
                        return shareTwitterWebFallback(pair.getFirst(), pair.getSecond());
                    }
                });

    }

    /**
     * Opens a web share page in WebViewActivity. The text is header, footer and signature joined
     * by single spaces: "A", "B" and "C" give "A B C". It is passed as the second format argument
     * of R.string.twitter_share_by_url, after an empty first argument. Returns false, with a
     * toast, only when ActivityNotFoundException is thrown.
     */
    private static Boolean shareTwitterWebFallback(Context context, ShareParams params) {
        try {
            ShareMessage message = params.getContent();
            String shareContent = message.getHeader() + " " + message.getFooter() + " " + message.getSignature();
            String url = String.format(context.getString(R.string.twitter_share_by_url), "", shareContent);
            WebViewActivity.start(context, url);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, R.string.Can_not_open_web_page);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same io and main thread split and the same content selection as shareToSystem, including the
     * text fallback. The intent is bound to the com.whatsapp package and launched directly,
     * without a chooser.
     */
    public static Observable<Boolean> shareToWhatsApp(Context context, ShareParams params) {
        return Observable.just(new Pair<>(context, params))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setPackage("com.whatsapp");
                    ShareImage shareImage = pair.getSecond().getImage();
                    ShareContent shareContent = pair.getSecond().getTarget();
                    File file = null;
                    if (shareImage != null) {
                        intent.setType("image/*");
                        // Same source order as shareToSystem, but a caption decode that runs out
                        // of memory is not retried with sampling.
                        if (shareImage.getIcon() != null) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), shareImage.getIcon()));
                        } else if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), BitmapLoader.decodeFile(pair.getFirst(), shareImage.getCaption())));
                        } else if (shareImage.getSizeLimit() != 0) {
                            file = saveResourceToFile(pair.getFirst(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            file = saveBitmapToCache(pair.getFirst(), shareImage.getImage());
                        }
                    } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getText())) {
                        // 分享视频
                        intent.setType("video/*");
                        file = new File(shareContent.getText());
                    }
                    boolean shouldShareText = file == null;
                    if (!shouldShareText) {
                        try {
                            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                        } catch (IllegalArgumentException e) {
                            // As in shareToSystem, a path rejected by FileProvider turns the share
                            // into text/plain instead of an error.
                            shouldShareText = true;
                            Logger.reportNonFatal("onShareWhatsApp fail, type=" + intent.getType()
                                    + ", path=" + file.getAbsolutePath());
                        }
                    }
                    if (shouldShareText) {
                        intent.putExtra(Intent.EXTRA_TEXT, pair.getSecond().getContent().composeText(pair.getSecond().getMessage()));
                        intent.setType("text/plain");
                    }
                    return new Pair<>(pair.getFirst(), intent);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    // No chooser here: because the package is set on the intent, startIntent
                    // targets that app alone.
                    return SocialLauncher.startIntent(pair.getFirst(), pair.getSecond());
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                });
    }

    /**
     * Resolves a text/plain ACTION_SEND bound to com.whatsapp. Extras play no part in intent
     * resolution, so the empty EXTRA_TEXT does not affect the answer; the check only shows whether
     * that package handles such a send.
     */
    public static boolean isWhatsAppAvailable(Context context) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        return UiUtils.canResolveIntent(context, shareIntent);
    }

    /**
     * Same content selection as shareToWhatsApp, but the intent is bound to com.instagram.android.
     */
    public static Observable<Boolean> shareToInstagram(Context context, ShareParams params) {
        return Observable.just(new Pair<>(context, params))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ShareImage shareImage = pair.getSecond().getImage();
                    ShareContent shareContent = pair.getSecond().getTarget();
                    File file = null;
                    if (shareImage != null) {
                        intent.setType("image/*");
                        if (shareImage.getIcon() != null) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), shareImage.getIcon()));
                        } else if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), BitmapLoader.decodeFile(pair.getFirst(), shareImage.getCaption())));
                        } else if (shareImage.getSizeLimit() != 0) {
                            file = saveResourceToFile(pair.getFirst(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            file = saveBitmapToCache(pair.getFirst(), shareImage.getImage());
                        }
                    } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getText())) {
                        // 分享视频
                        intent.setType("video/*");
                        file = new File(shareContent.getText());
                    }
                    // Unlike shareToSystem and shareToWhatsApp, getShareUri is not wrapped in a
                    // try. An IllegalArgumentException therefore ends the stream with an error and
                    // no intent is launched.
                    if (file != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, pair.getSecond().getContent().composeText(pair.getSecond().getMessage()));
                        intent.setType("text/plain");
                    }
                    intent.setPackage("com.instagram.android");
                    return new Pair<>(pair.getFirst(), intent);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    return SocialLauncher.startIntent(pair.getFirst(), pair.getSecond());
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                });
    }

    /**
     * Opens the in-app contact picker instead of an external app, on the main thread through
     * startIntentForResult with request code 9004. The emitted Boolean is what
     * SocialLauncher.startIntentForResult returns; anything the picker sends back is not part of
     * this stream.
     */
    public static Observable<Boolean> shareToContacts(Activity activity, ShareParams params) {
        return Observable.just(new Pair<>(activity, params))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    Intent intent = new Intent(pair.getFirst(), ChooseUserActivity.class);
                    intent.putExtra("choose_has_search", true);
                    intent.putExtra("choose_title", pair.getFirst().getString(R.string.Share));
                    // The share-send action is enabled only when params has no link.
                    intent.putExtra("choose_has_share_send_action", !params.hasLink());
                    intent.putExtra("share_from_other_app", false);
                    intent.putExtra("choose_has_show_group", true);
                    intent.putExtra("choose_has_create_group_for_im", true);
                    intent.putExtra("choose_selection_mode", 2);
                    intent.putExtra("choose_has_show_one_button", true);
                    intent.putExtra("choose_has_send", true);
                    File file = null;
                    ShareImage shareImage = pair.getSecond().getImage();
                    ShareContent shareContent = pair.getSecond().getTarget();
                    if (shareImage != null) {
                        // Same source order and watermarking as shareToSystem. The saved file's
                        // absolute path is passed as an extra rather than as a URI, since the
                        // picker belongs to this app.
                        if (shareImage.getIcon() != null) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), shareImage.getIcon()));
                        } else if (!TextUtils.isEmpty(shareImage.getCaption())) {
                            file = saveBitmapToCache(pair.getFirst(), addWatermark(pair.getFirst(), BitmapLoader.decodeFile(pair.getFirst(), shareImage.getCaption())));
                        } else if (shareImage.getSizeLimit() != 0) {
                            file = saveResourceToFile(pair.getFirst(), shareImage.getSizeLimit());
                        } else if (shareImage.getImage() != null) {
                            file = saveBitmapToCache(pair.getFirst(), shareImage.getImage());
                        }
                        // A failed save leaves file null, so the text extra is added below instead
                        // of an image path.
                        if (file != null) {
                            intent.putExtra("share_img_path", file.getAbsolutePath());
                        }
                    } else if (shareContent != null && !TextUtils.isEmpty(shareContent.getText())) {
                        // 分享视频
                        file = new File(shareContent.getText());
                        // For video, the raw path string is passed. The file is set only so that
                        // the text fallback below is skipped.
                        intent.putExtra("share_video_path", shareContent.getText());
                    }
                    if (file == null) {
                        // composeText receives null here, whereas the other targets pass
                        // getMessage().
                        intent.putExtra("share_text", pair.getSecond().getContent().composeText(null));
                    }
                    return new Pair<>(pair.getFirst(), intent);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    return SocialLauncher.startIntentForResult(pair.getFirst(), pair
                            .getSecond(), 9004);
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(activity, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(activity, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(activity, false);
                });
    }

    /**
     * Fast path: if a non-empty image already exists at the cache PNG path, it is shared at once
     * on the subscribing thread, and a CodedException is thrown to skip the remaining steps.
     * onErrorReturnItem(true) at the end turns that error, and any other, into true. Otherwise a
     * QR bitmap is built on io and saved to that same path on the main thread, so the next call
     * takes the fast path.
     */
    public static Observable<Boolean> shareImageToInstagram(Context context) {
        return Observable.just(context)
                .doOnNext(ctx -> {
                    String cachePngPath = MediaUtils.getCachePngPath(ctx);
                    File cacheFile = new File(cachePngPath);
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(ctx, cacheFile, intent));
                        intent.setPackage("com.instagram.android");
                        SocialLauncher.startIntent(ctx, intent);
                        // Exceptions.propagate rethrows the exception as a RuntimeException,
                        // wrapping it if it is checked. The resulting error stops the io and main
                        // steps below.
                        throw Exceptions.propagate(new CodedException());
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(ctx -> {
                    // createQrBitmap returns null on any exception, which leads to the toast
                    // branch below.
                    Bitmap bitmap = createQrBitmap(ctx);
                    return new Pair<>(ctx, bitmap);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(pair -> {
                    if (pair.getSecond() != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // saveBitmapToFile writes to MediaUtils.getCachePngPath, the path checked
                        // at the top, and reuses that file if it already has content.
                        File file = saveBitmapToFile(pair.getFirst(), pair.getSecond());
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), file, intent));
                        intent.setPackage("com.instagram.android");
                        return SocialLauncher.startIntent(pair.getFirst(), intent);
                    } else {
                        // Emits false with a generic error toast when no QR bitmap could be made.
                        ToastUtils.showToast(pair.getFirst(), R.string.Unknown_error);
                        return false;
                    }
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                })
                .onErrorReturnItem(true);
    }

    // 分享qr图片 via email
    public static Observable<Boolean> shareImageByEmail(Context context, ShareParams params) {
        // Works like shareImageToInstagram: an existing non-empty cache PNG is mailed at once, and
        // the thrown CodedException becomes true through onErrorReturnItem. The subtitle fills
        // EXTRA_EMAIL as a one-element array, and the header and composed text fill subject and
        // body.
        return Observable.just(new Pair<>(context, params))
                .doOnNext(pair -> {
                    String cachePngPath = MediaUtils.getCachePngPath(pair.getFirst());
                    File cacheFile = new File(cachePngPath);
                    if (cacheFile.exists() && cacheFile.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pair.getSecond().getSubtitle()});
                        ShareMessage message = pair.getSecond().getContent();
                        intent.putExtra(Intent.EXTRA_SUBJECT, message.getHeader());
                        intent.putExtra(Intent.EXTRA_TEXT, message.composeText(pair.getSecond().getMessage()));
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst(), cacheFile, intent));
                        SocialLauncher.startIntent(pair.getFirst(), intent);
                        throw Exceptions.propagate(new CodedException());
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(pair -> {
                    // The original (context, params) pair is kept next to the QR bitmap, which may
                    // be null, so the next step can still build the email.
                    return new Pair<>(pair, createQrBitmap(pair.getFirst()));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(pair -> {
                    // flatMap is needed because the null-bitmap branch returns the Observable from
                    // shareByEmail, while the image branch wraps its Boolean with Observable.just.
                    if (pair.getSecond() != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{pair.getFirst().getSecond().getSubtitle()});
                        ShareMessage message = pair.getFirst().getSecond().getContent();
                        intent.putExtra(Intent.EXTRA_SUBJECT, message.getHeader());
                        intent.putExtra(Intent.EXTRA_TEXT, message.composeText(pair.getFirst().getSecond().getMessage()));
                        intent.setType("image/*");
                        File file = saveBitmapToFile(pair.getFirst().getFirst(), pair.getSecond());
                        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(pair.getFirst().getFirst(), file, intent));
                        return Observable.just(SocialLauncher.startIntent(pair.getFirst().getFirst(), intent));
                    } else {
                        // 没有二维码图片时改用普通邮件分享
                        return shareByEmail(pair.getFirst().getFirst(), pair.getFirst().getSecond());
                    }
                })
                .doOnSubscribe(disposable -> {
                    toggleLoading(context, true);
                })
                .doOnTerminate(() -> {
                    toggleLoading(context, false);
                })
                .doOnDispose(() -> {
                    toggleLoading(context, false);
                })
                .onErrorReturnItem(true);
    }

    /**
     * Runs synchronously, without the loading dialog. The image caption is treated as the path of
     * the file to save through FileUtil.save. A missing image or an empty caption shows a
     * Save_failed toast instead.
     */
    public static void saveImageToGallery(Activity activity, ShareParams params) {
        String path = null;
        if (params.getImage() != null && !TextUtils.isEmpty(params.getImage().getCaption())) {
            path = params.getImage().getCaption();
        }
        if (path != null) {
            FileUtil.save(activity, path, true);
        } else {
            ToastUtils.showToast(activity, R.string.Save_failed);
        }
    }

    public static void copyShareLink(Context context, ShareParams params) {
        // The content signature, which is also used as the WeChat and QQ link URL, is copied to
        // the clipboard as is.
        ClipboardUtils.copyToClipboard(context, params.getContent().getSignature());
    }

    // 添加水印到图片左下角
    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        // Images narrower than 720 pixels, and null, are returned unchanged. For example, width
        // 719 returns the input, while width 1080 gets a watermark.
        if (bitmap == null || bitmap.getWidth() < 720) {
            return bitmap;
        }
        Bitmap qrCodeIcon = BitmapLoader.decodeResource(context, context.getResources(), R.drawable.water_print);
        // Draws onto a new bitmap of the same size, so the input bitmap itself is never changed.
        // When allocation fails, the input is returned without a watermark.
        Bitmap combinedImage = BitmapUtil.createBitmapSafely(bitmap.getWidth(), bitmap.getHeight());
        if (combinedImage != null) {
            Canvas canvas = new Canvas(combinedImage);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The watermark sits at the left margin, with its bottom edge one bottom margin above
            // the image's bottom. For example, image height 1920, watermark height 100 and bottom
            // margin 40 give y = 1920 - 100 - 40 = 1780.
            canvas.drawBitmap(qrCodeIcon, context.getResources().getDimensionPixelOffset(R.dimen.share_watermark_margin_left), bitmap.getHeight() - qrCodeIcon.getHeight() - context.getResources()
                    .getDimensionPixelOffset(R.dimen.share_watermark_margin_bottom), null);
            canvas.save();
            canvas.restore();
            return combinedImage;
        } else {
            return bitmap;
        }
    }

    // instagram，email分享，用户本地无内容分享
    private static Bitmap createQrBitmap(Context context) {

        try {
            // Encodes ShareMessage.inviteText() as a QR bitmap sized by
            // R.dimen.share_qrcode_width, then composes it onto the bg_share_qrcode background.
            Bitmap bitmap = QrCodeUtils.createQrCode(context, ShareMessage.inviteText(), context.getResources().getDimensionPixelOffset(R.dimen.share_qrcode_width), -1, -16777216);
            if (bitmap != null) {
                try {
                    Bitmap qrCodeIcon = BitmapLoader.decodeResource(context, context.getResources(), R.drawable.bg_share_qrcode);
                    // The result takes the background's size. The QR is centred horizontally by
                    // integer division: a background 600 wide and a QR 400 wide give x = (600 -
                    // 400) / 2 = 100. It is placed share_qrcode_padding_top pixels from the top.
                    Bitmap combinedImage = BitmapUtil.createBitmapSafely(qrCodeIcon.getWidth(), qrCodeIcon.getHeight());
                    Canvas canvas = new Canvas(combinedImage);
                    canvas.drawBitmap(qrCodeIcon, 0f, 0f, null);
                    canvas.drawBitmap(bitmap, (qrCodeIcon.getWidth() - bitmap.getWidth()) / 2, context.getResources()
                            .getDimensionPixelOffset(R.dimen.share_qrcode_padding_top), null);
                    canvas.save();
                    canvas.restore();
                    return combinedImage;
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    return bitmap;
                }
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            // Any exception yields null. Both callers check for null and take their non-image
            // path.
            e.printStackTrace();
            return null;
        }
    }
    // ---------通用方法-------------

    private static Uri getShareUri(Context context, File fileAfter, Intent intent) {
        Uri uriFinal;
        // Chooses the URI form by API level. Callers that catch IllegalArgumentException rely on
        // FileProvider.getUriForFile throwing it for paths outside the provider's configuration.
        if (AndroidVersion.isApi24OrLater()) {
            // setFlags replaces any flags already on the intent with exactly these two grant
            // flags, so it must run before any other flags are added.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority is the application package name plus ".fileprovider". For example,
            // package "a.b" gives "a.b.fileprovider", which must match the FileProvider authority
            // declared in the manifest, or getUriForFile throws.
            uriFinal = FileProvider.getUriForFile(context, context
                    .getApplicationContext().getPackageName() + ".fileprovider", fileAfter);
        } else {
            uriFinal = Uri.fromFile(fileAfter);
        }
        return uriFinal;
    }

    /**
     * Creates an API instance with the third argument true and registers the app id from
     * R.string.wx_app_id with it. The share flows call this before every send.
     */
    private static void registerWeChat(Context context) {
        String appId = context.getString(R.string.wx_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * Decodes a drawable resource and writes it as a PNG into the share cache directory. The
     * directory is passed to clearShareCache first, so each call wipes the file from any earlier
     * share. Returns null only when the cache directory path is null.
     */
    private static File saveResourceToFile(Context context, int resId) {
        clearShareCache(context);
        String path = MediaUtils.getShareCacheDir(
                context);
        if (path == null) {
            return null;
        }
        // The file name is the current time in milliseconds plus ".png", so a clock value of
        // 123456 gives "123456.png".
        String currentTime = System.currentTimeMillis() + ".png";
        File file = new File(path, currentTime);
        // An existing non-empty file with the same name is returned without being rewritten.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        FileOutputStream fileOutStr = null;
        try {
            fileOutStr = new FileOutputStream(file);
            Bitmap bitmap = BitmapLoader.decodeResource(context, context.getResources(), resId);
            // PNG ignores the quality value, so 100 only satisfies the compress signature.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutStr != null) {
                try {
                    fileOutStr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Unlike saveBitmapToCache, a write error does not yield null here: the exception is
        // printed and the File is returned anyway.
        return file;
    }

    /**
     * Writes the bitmap as a PNG, named by the current time in milliseconds, into the share cache
     * directory after clearShareCache has been called on it. Returns null when opening or writing
     * the file throws, including when the bitmap is null, which is how callers detect a failed
     * save.
     */
    private static File saveBitmapToCache(Context context, Bitmap bitmap) {
        clearShareCache(context);
        String path = MediaUtils.getShareCacheDir(
                context);
        String currentTime = System.currentTimeMillis() + ".png";
        File file = new File(path, currentTime);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        FileOutputStream fileOutStr = null;
        try {
            fileOutStr = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still closes the stream before the null is returned.
            return null;
        } finally {
            if (fileOutStr != null) {
                try {
                    fileOutStr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Unlike the share cache writers, this uses the fixed path from MediaUtils.getCachePngPath and
     * does not clear anything. A non-empty file already there is reused as is, which is what lets
     * the QR flows skip regeneration.
     */
    private static File saveBitmapToFile(Context context, Bitmap bitmap) {
        String path = MediaUtils.getCachePngPath(context);
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        FileOutputStream fileOutStr = null;
        try {
            fileOutStr = new FileOutputStream(file);
            // As in saveResourceToFile, write errors are only printed and the File is returned
            // anyway.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutStr != null) {
                try {
                    fileOutStr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * An empty or null directory path is skipped. Otherwise UiUtils.clearDirectory receives the
     * share cache directory.
     */
    private static void clearShareCache(Context context) {
        String path = MediaUtils.getShareCacheDir(
                context);
        if (!TextUtils.isEmpty(path)) {
            File cacheDir = new File(path);
            UiUtils.clearDirectory(cacheDir);
        }
    }

    /**
     * Loads this app's own icon from PackageManager. If the lookup throws, the platform's default
     * activity icon is used, so a Drawable is always available for drawableToBitmap. Used as the
     * fallback image and thumbnail by the WeChat and QQ flows.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        Drawable icon;
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(context.getPackageName());
        } catch (Exception e1) {
            e1.printStackTrace();
            icon = pm.getDefaultActivityIcon();
        }
        return BitmapUtil.drawableToBitmap(icon);
    }

    /**
     * A show request creates a new dialog only when none exists or the current one is hidden, so
     * overlapping flows share one dialog. A hide request dismisses whatever dialog is showing,
     * even one shown by a different flow.
     */
    public static void toggleLoading(Context context, boolean shouldShow) {
        if (shouldShow && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = DialogUtils.showProgress(context, R.string.Loading);
        }
        if (!shouldShow && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Result holder for the QQ flow. imageFile is set for a direct image share; thumbFile is set
     * only when imageFile is null and selects the link share.
     */
    private static class ShareFiles {
        File imageFile;
        File thumbFile;
    }

}
