/*
 * Reads one chat message's image or video details from the fragment arguments into protected
 * fields, which subclasses use to load and show the preview inside a drag-to-dismiss layout. A
 * long press opens a list menu with forward, save and share entries, built according to media type
 * and to whether the file is available. Forward starts a user chooser, and onActivityResult
 * forwards the call log to the people picked there. Subclasses must create `handler` before they
 * call showViewDelayed or cancelPendingShow, and onDestroy drops its pending messages.
 * onPreviewReady is a hook that runs when a menu closes, and subclasses use it to allow dragging
 * again.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.dialog.rx.RxDialog;
import com.zenrimex.cyvabex.im.ImNameFormatter;
import com.zenrimex.cyvabex.im.MessageForwarder;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.ArgFunction;
import com.zenrimex.cyvabex.rx.BitmapTasks;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.BitmapSaver;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DisplayUtils;
import com.zenrimex.cyvabex.utils.FileNameUtils;
import com.zenrimex.cyvabex.utils.ListDialogUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;

import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base for the image and long-image previews, and the long-press listener for their image views.
 */
public class BaseMediaPreviewFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Tagged with the call log in setupDragLayout; long presses are ignored while it is dragging.
     */
    @BindView(R.id.drag_layout)
    DragRelativeLayout mDragRelativeLayout;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;


    /**
     * Message record whose getContent() JSON supplies every path and size field below.
     */
    protected CallLog callLog;
    protected boolean isGroup;
    /**
     * Subclasses read indices 0 to 3 as the origin rectangle for setOriginRect, so at least four
     * entries must be present.
     */
    protected List<Integer> originPositions;
    protected String thumbnailPath;
    /**
     * Pixel sizes: the message's dp values converted with dpToPx, then reshaped by the loader's
     * preview-size helper.
     */
    protected int thumbnailWidth, thumbnailHeight;
    /**
     * Both come from optString, so a missing key gives an empty string, not null.
     */
    protected String localPath, remotePath;
    /**
     * Subclasses compare this with System.currentTimeMillis() / 1000, so it is in seconds; 0
     * (missing) never counts as expired.
     */
    protected long fileExpiryDate;
    /**
     * Used as the save source and as the first choice when sharing an image.
     */
    protected String compressedPath;

    /**
     * `what` code for delayed show messages; only one code is used, so removing it cancels every
     * pending show.
     */
    protected static final int MSG_PREVIEW_READY = 9000;

    /**
     * Null in this class; a subclass assigns a PreviewHandler before scheduling anything,
     * otherwise showViewDelayed throws a NullPointerException.
     */
    protected Handler handler;

    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // Subclasses override this with their own layout resource.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are filled here, before onViewCreated, because setupDragLayout and the
        // loaders depend on them; the arguments must be present.
        readArguments(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the fields are set, so subclasses can start loading with them.
        setupDragLayout(view);
    }

    /**
     * The parameter is the fragment arguments bundle. If the content is not valid JSON, or callLog
     * is null, the method returns after the first three fields and leaves the path and size fields
     * unset.
     */
    protected void readArguments(Bundle savedInstanceState) {
        callLog = savedInstanceState.getParcelable("key_call_log");
        isGroup = savedInstanceState.getBoolean("key_is_group", false);
        originPositions = savedInstanceState.getIntegerArrayList("key_origin_position");

        JSONObject messageEntity;
        try {
            // A null callLog throws inside the try and is caught, so it also ends in the early
            // return.
            messageEntity = new JSONObject(callLog.getContent());
        } catch (Throwable ignore) {
            return;
        }
        thumbnailPath = messageEntity.optString("thumbnailLocalPath");
        fileExpiryDate = messageEntity.optLong("fileExpiryDate");
        thumbnailWidth = DensityUtils.dpToPx(requireContext(), messageEntity.optInt("thumbnailWidth"));
        thumbnailHeight = DensityUtils.dpToPx(requireContext(), messageEntity.optInt("thumbnailHeight"));
        // Returns {width, height}; for example, 100x200 dp becomes 300x600 px on a 3x screen
        // before this helper reshapes it.
        int[] wh = com.zenrimex.cyvabex.loader.ImageLoader2.getPreviewSize(requireContext(), thumbnailWidth, thumbnailHeight);
        thumbnailWidth = wh[0];
        thumbnailHeight = wh[1];
        // The key names depend on media type: images use localPath/originalUrl, and videos use
        // videoLocalPath/movieUrl.
        String localKey = callLog.isImageMessage() ? "localPath" : "videoLocalPath";
        localPath = messageEntity.optString(localKey);
        remotePath = messageEntity.optString(callLog.isImageMessage() ? "originalUrl" : "movieUrl");
        compressedPath = messageEntity.optString("compressedPath");
    }

    protected void setupDragLayout(View view) {
        mDragRelativeLayout.setTag(callLog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result is treated as a pick from the user
        // chooser.
        if (resultCode != Activity.RESULT_OK) return;
        // The picked people are passed as a raw list to the forwarder together with the current
        // call log.
        ArrayList persons = data.getParcelableArrayListExtra("picked_persons");
        MessageForwarder.forward(requireContext(), persons, callLog);
        ToastUtils.showSnackbar(getView(), getString(R.string.forward_success));
    }

    @Override
    public void onDestroy() {
        // Stops a delayed show from reaching a destroyed fragment; the null check covers a
        // subclass that never created a handler.
        if (handler != null) {
            handler.removeMessages(MSG_PREVIEW_READY);
        }
        super.onDestroy();
    }

    protected void saveMedia() {
        exportMedia(true);
    }

    /* package */ void shareMedia() {
        exportMedia(false);
    }

    private void exportMedia(boolean saveToLocal) {
        String name = "";
        String path;
        boolean hasLocal = ImNameFormatter.isFileExist(localPath);
        if (hasLocal) {
            if (saveToLocal) {
                path = compressedPath;
            } else {
                Uri uri = Uri.parse(localPath);
                path = uri.getPath();
            }
        } else {
            path = remotePath;
        }
        BitmapSaver.save(requireContext(), path, saveToLocal, name);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed while the view is unbound, dragging, or
        // detached.
        if (mDragRelativeLayout == null) return false;
        if (mDragRelativeLayout.isDragging()) return false;
        if (getContext() == null) return false;
        // Dragging stays off while the menu is open; it comes back only through onPreviewReady
        // when the menu is dismissed.
        mDragRelativeLayout.setEnabled(false);
        mDragRelativeLayout.setDragEnable(false);

        if (callLog.isImageMessage()) {
            showImageMenu();
        } else {
            showVideoMenu();
        }
        return true;
    }

    /**
     * loadPath serves only to check that the image is available: the local file if it exists,
     * otherwise the remote URL if the loader has it cached under its normalized key. If neither
     * holds, no menu is shown and onPreviewReady restores dragging right away.
     */
    protected void showImageMenu() {
        String loadPath = null;
        if (ImNameFormatter.isFileExist(localPath)) {
            loadPath = localPath;
        } else {
            String key = com.zenrimex.cyvabex.loader.ImageLoader2.normalizeUrl(remotePath);
            if (!TextUtils.isEmpty(key) && com.zenrimex.cyvabex.loader.ImageLoader2.getInstance(requireContext()).isUrlCached(key)) {
                loadPath = remotePath;
            }
        }
        if (TextUtils.isEmpty(loadPath)) {
            onPreviewReady();
            return;
        }
        if (requireActivity().isFinishing()) return;

        // The entry order must match the indices 0, 1 and 2 in onImageMenuSelected.
        List<String> menus = com.google.common.collect.Lists.newArrayList(new String[]{getString(R.string.Forward), getString(R.string.Save), getString(R.string.Share)});

        // The dismiss listener runs after a selection or a cancel, so dragging is restored either
        // way.
        ListDialogUtils.show(requireContext(), menus, this::onImageMenuSelected)
                .setOnDismissListener(this::onImageMenuDismissed);
    }

    private void onImageMenuSelected(int index) {
        // A local copy of isGroup is read by the share lambdas below.
        boolean isGroup = this.isGroup;
        switch (index) {
            case 0:
                // The result comes back through onActivityResult; the last argument is 1 here and
                // 2 for videos.
                ChooseUserActivity.startForResult(this, false, false, 2, false, false,
                        getString(R.string.forward), true, new ArrayList<>(), false, false, true, null,
                        false, true, 1);
                break;
            case 1:
                MediaPreviewActions.saveImage(this);
                break;
            case 2:
                // The share source is the compressed file (first) if it exists and is non-empty;
                // otherwise the original (second) is downloaded as a bitmap, saved under a file
                // name taken from its URL, and that saved path is emitted. The share dialog then
                // receives the path as the image caption.
                Observable.just(new ContextRequest(compressedPath, remotePath))
                        .flatMap(request -> {
                            // use the compressed file if it exists, otherwise download the original and save it
                            if (!TextUtils.isEmpty((CharSequence) request.getFirst())
                                    && new File((String) request.getFirst()).length() > 0) {
                                return Observable.just(request.getFirst());
                            } else {
                                Uri imageUri = Uri.parse(com.zenrimex.cyvabex.loader.ImageLoader2.normalizeUrl((String) request.getSecond()));
                                return BitmapTasks.loadBitmap(requireContext(), imageUri)
                                        .flatMap(new ArgFunction(FileUtil.getFileName((String) request.getSecond())) {
                                            @Override
                                            public Object apply(Object bitmap) throws Exception {
                                                return saveBitmap((Bitmap) bitmap);
                                            }

                                            public ObservableSource<String> saveBitmap(Bitmap bitmap) {
                                                return BitmapTasks.saveBitmap(bitmap, (String) getFirst());
                                            }
                                        })
                                        .compose(RxTransformers.applySchedulers())
                                        ;
                            }
                        })
                        .flatMap(path -> new RxDialog.Builder(BaseMediaPreviewFragment.this,
                                getString(R.string.share),
                                new ShareParams.Builder(
                                        3,
                                        isGroup ? "groupImImage" : "imImage",
                                        new ShareMessage.Builder(getString(R.string.share_text_title), ShareMessage.inviteSourceText(isGroup ? "" : "ii"))
                                                .build()
                                )
                                        .setImage(new ShareImage.Builder()
                                                .setCaption((String) path)
                                                .build()
                                        )
                                        .build()
                        )
                                .build()
                                .show().compose(RxDialog.bindTo(requireActivity())))
                        .doOnError(throwable -> Logger.errorWithException(getTag(), "launch image fail", (Throwable) throwable))
                        .onErrorResumeNext(Observable.empty())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                ;
                break;
        }
    }

    private void onImageMenuDismissed(DialogInterface dialog) {
        DisplayUtils.showTip(requireActivity(), 82, 2);
        // Menu dismissal is the point where the subclass restores image input and dragging.
        onPreviewReady();
    }

    private void showVideoMenu() {
        // Without a local file only Forward is offered, so Save and Share (indices 1 and 2) are
        // reached only when localPath exists. That is why sharing reads localPath directly.
        List<String> menus = ImNameFormatter.isFileExist(localPath) ?
                com.google.common.collect.Lists.newArrayList(new String[]{getString(R.string.Forward), getString(R.string.Save), getString(R.string.Share)}) :
                com.google.common.collect.Lists.newArrayList(new String[]{getString(R.string.Forward)});
        ListDialogUtils.show(requireContext(), menus, this::onVideoMenuSelected)
                .setOnDismissListener(this::onVideoMenuDismissed);
    }

    private void onVideoMenuSelected(int index) {
        boolean isGroup = this.isGroup;
        switch (index) {
            case 0:
                ChooseUserActivity.startForResult(this, false, false, 2, false, false,
                        getString(R.string.forward), true, new ArrayList<>(),
                        false, false, true, null, false, true, 2);
                break;
            case 1:
                MediaPreviewActions.saveVideo(this);
                break;
            case 2:
                // Shares the video as text holding the path part of the localPath URI.
                new RxDialog.Builder(this, getString(R.string.share),
                        new ShareParams.Builder(
                                4,
                                isGroup ? "groupImVideo" : "imVideo",
                                new ShareMessage.Builder(getString(R.string.share_text_title), ShareMessage.inviteSourceText(isGroup ? "" : ""))
                                        .build()
                        )
                                .setTarget(new ShareContent.Builder()
                                        .setText(Uri.parse(localPath).getPath())
                                        .build()
                                )
                                .build()
                )
                        .build()
                        .show()
                        .compose(RxDialog.bindTo(requireActivity()))
                        .subscribe()
                ;
                break;
            default:
        }
    }

    private void onVideoMenuDismissed(DialogInterface dialog) {
        DisplayUtils.showTip(requireActivity(), 82, 2);
        onPreviewReady();
    }

    /**
     * Empty here; subclasses re-enable the image view and decide whether dragging is allowed.
     */
    protected void onPreviewReady() {
    }

    /**
     * Closes the preview together with its screen.
     */
    protected void closePage() {
        // getActivity() is null once the fragment is detached, and then nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The view travels as msg.obj; PreviewHandler makes it visible after `delay` ms unless
     * cancelPendingShow runs first.
     */
    protected void showViewDelayed(View view, long delay) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_PREVIEW_READY, view), delay);
    }

    /**
     * Removes every pending MSG_PREVIEW_READY message, whichever view it carries.
     */
    protected void cancelPendingShow() {
        handler.removeMessages(MSG_PREVIEW_READY);
    }

    /**
     * 设置背景的透明度
     * @param scale 缩放尺寸
     */
    public void setBackgroundAlpha(float scale) {
        // Alpha is 255 × scale, truncated: a scale of 0.5 gives 127. A scale of 1 gives opaque
        // black, so the scale is meant to lie between 0 and 1.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.getWindow().getDecorView()
                .setBackgroundColor(Color.argb((int) (255 * scale), 0, 0, 0));
    }

    @Override
    public String getPageName() {
        return "mediaPreview";
    }


    /**
     * Handles only delayed show messages: it makes a View found in msg.obj visible, ignores any
     * other object, and does not use the fragment argument.
     */
    protected static final class PreviewHandler extends WeakHandler<BaseMediaPreviewFragment> {

        PreviewHandler(BaseMediaPreviewFragment previewFragment) {
            super(previewFragment);
        }

        @Override
        public void onHandleMessage(Message msg, BaseMediaPreviewFragment previewFragment) {
            if (msg.obj instanceof View) {
                ((View) msg.obj).setVisibility(View.VISIBLE);
            }
        }
    }
}
