/*
 * Shows one video message full screen inside the base preview's drag layout, with a thumbnail, a
 * large media button and a progress bar. readArguments first settles on a local file path, falling
 * back to the stored call log's JSON content. setupDragLayout then binds the video, wires the drag
 * callbacks, and picks one of three states from the processing flag and whether the file exists.
 * Both downloads run as Rx chains tied to the view's lifetime. Each ends in the same view update,
 * with the saved path or with an empty string on failure.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ImNameFormatter;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.manager.MediaDownloader;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;

import org.json.JSONObject;

/**
 * Registered as the video view's controller-visibility listener, so the exit button appears and
 * hides together with the media controls.
 */
public class VideoPreviewFragment extends BaseMediaPreviewFragment implements SuperVideoView.MediaControllerVisibleListener {

    /**
     * Bound from R.id.exit_iv; a tap runs the drag layout's exit animation and does not call
     * closePage itself.
     */
    @BindView(R.id.exit_iv)
    ImageView exitView;
    @BindView(R.id.vv_video)
    SuperVideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.chatmessage_imageshow_video;
    }

    @Override
    protected void readArguments(Bundle arg) {
        super.readArguments(arg);
        // The database is read only when the inherited localPath has no file on disk; otherwise
        // the path passed in is kept as is.
        if (!ImNameFormatter.hasLocalFile(localPath)) {
            try (Realm realm = RealmProvider.getRealm()) {
                // Looks up the stored row with the same logId; if there is none, callLog and
                // localPath stay as the base class set them.
                CallLog log = realm.where(CallLog.class).equalTo("logId", callLog.getLogId()).findFirst();
                if (log != null) {
                    // The Realm is closed when the try block ends, so only the copy is kept in
                    // callLog.
                    callLog = log.copy();
                    try {
                        JSONObject json = new JSONObject(callLog.getContent());
                        // optString gives an empty string when the key is missing. Malformed
                        // content is swallowed by the catch and leaves localPath unchanged.
                        localPath = json.optString("videoLocalPath");
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }
        }
    }

    @Override
    protected void setupDragLayout(View previewMessageContainer) {
        super.setupDragLayout(previewMessageContainer);

        // localPath may be empty or point to no file here; the branch below decides what the large
        // button shows.
        videoView.setVideoUri(Uri.parse(localPath));
        ImageLoader2.loadThumbnailWithListener(thumbnailPath, thumbnailWidth, thumbnailHeight, null, "", videoView.getThumbnailView(), null);

        videoView.setOnMediaControllerVisibleChangeListener(this);
        // Long clicks go to this fragment, so it must be a View.OnLongClickListener through its
        // base class.
        videoView.setOnLongClickListener(this);

        final VideoPreviewFragment fragment = this;
        // 退出
        exitView.setOnClickListener(v -> onExitClick(v));
        // originPositions is read at indices 0 to 3 as the origin rectangle; a list with fewer
        // than four entries throws IndexOutOfBoundsException.
        mDragRelativeLayout.setOriginRect(originPositions.get(0), originPositions.get(1), originPositions.get(2), originPositions.get(3));
        mDragRelativeLayout.setDragListener(new DragListener() {
            @Override
            public void onDragBegin() {
                // During a drag, a playing video is paused and an idle one loses its large button.
                // setCanStartPlay(false) stops playback from starting while the view moves.
                super.onDragBegin();
                if (videoView.isPlaying()) {
                    videoView.pause(false);
                } else {
                    videoView.setLargeMediaButtonVisible(false);
                }
                videoView.setCanStartPlay(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDragEndShow() {
                // Restores the state that the processing flag selects: the progress bar while the
                // log is processing, and the large button otherwise.
                super.onDragEndShow();
                videoView.setCanStartPlay(true);
                videoView.setLargeMediaButtonVisible(!callLog.isProcessing());
                progressBar.setVisibility(callLog.isProcessing() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onDragCancel() {
                // A cancel leaves the same stopped state as the start of a drag, not the restored
                // state of onDragEndShow.
                super.onDragCancel();
                if (videoView.isPlaying()) {
                    videoView.pause(false);
                } else {
                    videoView.setLargeMediaButtonVisible(false);
                }
                videoView.setCanStartPlay(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDragExit() {
                super.onDragExit();
                // closePage is called only from here in this class; the exit button reaches it
                // only through the drag layout.
                closePage();
            }

            @Override
            public void onDragProgress(float progress) {
                super.onDragProgress(progress);
                setBackgroundAlpha(progress);
            }
        });

        // There are three states. A log that is processing with no file yet shows progress and
        // starts a download of remotePath here. A file on disk gets the large button with icon
        // flag true. Anything else gets the button with flag false and waits for a tap.
        if (callLog.isProcessing() && !ImNameFormatter.hasLocalFile(localPath)) {
            // 下载
            progressBar.setVisibility(View.VISIBLE);
            videoView.setLargeMediaButtonVisible(false);
            videoView.updateLargeButtonIcon(false);

            // Only the last item the download emits is parsed. A failed download shows the view
            // undownloaded again, and the chain is disposed when the view is destroyed, so no
            // callback reaches released views.
            MediaDownloader.download(requireContext(), remotePath)
                    .takeLast(1)
                    .map(StatusInfo::getMessage)
                    .doOnNext(s -> fragment.updateVideoViewFromPath(s))
                    .doOnError(e -> fragment.updateVideoViewFromPath(""))
                    .onErrorResumeNext(Observable.empty())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe();
        } else if (ImNameFormatter.hasLocalFile(localPath)) {
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(true);
        } else {
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(false);
        }

        // A tap on the video view's download control runs showVideoMenu, which marks the log as
        // processing and downloads remotePath.
        videoView.setOnVideoDownloadClickListener(() -> fragment.showVideoMenu());

    }

    private void onExitClick(View v) {
        mDragRelativeLayout.startExitAnimation();
    }

    /**
     * Last step of the automatic download. A path with a file replaces the video source and sets
     * the icon flag to true. The empty string sent after a failure only hides the progress and
     * sets the flag to false.
     */
    private void updateVideoViewFromPath(String s) throws Exception {
        if (ImNameFormatter.hasLocalFile(s)) {
            videoView.setVideoUri(Uri.parse(s));
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(true);
        } else {
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(false);
        }
    }

    /**
     * Calls updateProgress with 0 and true for this log and shows the loading state before
     * downloading remotePath for its id. Only the last emission is used; a failure shows the view
     * undownloaded again.
     */
    private void showVideoMenu() {
        final VideoPreviewFragment fragment = this;
        // zipWith pairs the one log id with one ContextRequest, so exactly one download starts.
        // For example, id 42 and (context, remotePath) become ContextRequest(context, remotePath,
        // 42). The log is marked as processing before the schedulers transform, and the loading
        // state is shown after it.
        Observable.just(callLog.getLogId())
                .doOnNext(logId -> markLogProcessing(logId))
                .compose(RxTransformers.applySchedulers())
                .doOnNext(logId -> fragment.showLoadingState(logId))
                .zipWith(Observable.just(new ContextRequest(requireContext(), remotePath)), (logId, request) -> buildDownloadArgs(logId, request))
                .flatMap(path -> downloadMedia(path))
                .takeLast(1)
                .map(StatusInfo::getMessage)
                .doOnNext(s -> fragment.updateVideoViewFromDownload(s))
                .doOnError(e -> fragment.updateVideoViewFromDownload(""))
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private static void markLogProcessing(Integer logId) throws Exception {
        CallLog.updateProgress(logId, 0, true);
    }

    /**
     * Produces the same view state that the automatic download branch in setupDragLayout sets
     * before its download.
     */
    private void showLoadingState(Integer logId) throws Exception {
        // 进度
        progressBar.setVisibility(View.VISIBLE);
        videoView.setLargeMediaButtonVisible(false);
        videoView.updateLargeButtonIcon(false);
    }

    /**
     * Builds the three-part request from the zipped pair: context and remotePath stay first and
     * second, and the log id becomes the third part.
     */
    private static ContextRequest buildDownloadArgs(Integer logId, ContextRequest arg) throws Exception {
        return new ContextRequest<>(arg.getFirst(), arg.getSecond(), logId);
    }

    /**
     * Casts the raw first and second parts back; a request built in another shape would fail here
     * with ClassCastException.
     */
    private static ObservableSource<StatusInfo> downloadMedia(ContextRequest arg) throws Exception {
        return MediaDownloader.download((Context) arg.getFirst(), (String) arg.getSecond());
    }

    /**
     * Has the same body as updateVideoViewFromPath, so change both together. It receives the last
     * StatusInfo message of the tap-started download, or an empty string after an error.
     */
    private void updateVideoViewFromDownload(String s) throws Exception {
        if (ImNameFormatter.hasLocalFile(s)) {
            videoView.setVideoUri(Uri.parse(s));
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(true);
        } else {
            progressBar.setVisibility(View.GONE);
            videoView.setLargeMediaButtonVisible(true);
            videoView.updateLargeButtonIcon(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment pauses with pause(true), unlike the drag callbacks, which use
        // pause(false). The null check covers a stop with no bound view.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause(true);
        }
    }

    @Override
    protected void onPreviewReady() {
        // Touch on the video and dragging are switched on only once the base class reports the
        // preview ready.
        videoView.setEnabled(true);
        mDragRelativeLayout.setDragEnable(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        exitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
