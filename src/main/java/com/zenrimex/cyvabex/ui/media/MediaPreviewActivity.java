/*
 * Shows a full-screen, horizontally paged preview of images and videos, opened through the static
 * start method, and returns the chosen media as the activity result. start records the on-screen
 * rectangle of each source view as a JSON extra. onCreate rebuilds these rectangles into parallel
 * lists, and each page's DragRelativeLayout uses them to animate in from, and back out to, its
 * source view. Mode 1 sends only the current item. Any other mode works on the shared
 * ImageSelection singleton: the index badge toggles selection, a thumbnail strip of the selection
 * follows the pager, and Send returns every selected item. Editing opens PictureEditActivity with
 * request code 1, and onActivityResult feeds the saved file back through updateMedia.
 */
package com.zenrimex.cyvabex.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.imgeditor.PictureEditActivity;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.im.shareimage.ImageSelection;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.NoScrollRecyclerView;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPreviewActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layout_toolbar)
    ViewGroup layoutToolbar;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.layout_operate)
    ViewGroup layoutOperate;
    @BindView(R.id.tv_index)
    TextView tvIndex;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.layout_thumbnail)
    ViewGroup layoutThumbnail;
    @BindView(R.id.recycler_view)
    RecyclerView thumbnailRecyclerView;
    @BindView(R.id.recyclerView)
    NoScrollRecyclerView recyclerView;
    @BindView(R.id.rl_index_btn)
    ViewGroup layoutIndex;

    /**
     * Items shown by the pager, taken from the launching Intent; positions in the pager adapter
     * equal indexes into this list.
     */
    private List<MediaBean> mediaList;
    /**
     * Source view ids, in the same order as the rectangle lists; findViewIndex matches them
     * against MediaBean.getType().
     */
    private List<Integer> viewIdList;
    /**
     * Subtracted from the incoming extra_index so that a caller-side index maps into mediaList.
     */
    private int offset;
    /**
     * Mode 1 sends only the current item (Done); every other value uses multi-select with the
     * thumbnail strip. The default when the extra is absent is 1.
     */
    private int mode;
    private PreviewAdapter previewAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * The item handed to the editor; it is saved in the instance state so onActivityResult still
     * has it if the activity is recreated while the editor is open.
     */
    private MediaBean editingMedia;
    private String editSavePath;
    /**
     * Highlighted thumbnail position, derived as the current item's 1-based selection index minus
     * one, so it is -1 when the item is not selected.
     */
    private int selectedPosition = -1;
    /**
     * Which captured rectangle the enter animation in onCreate uses, and the fallback index used
     * by findViewIndex.
     */
    private int indexInViews;
    /**
     * Four parallel lists with one entry per captured source view (screen x, y, width, height),
     * all filled from the same JSON loop so their indexes line up.
     */
    private List<Integer> viewLefts = Lists.newArrayList();
    private List<Integer> viewTops = Lists.newArrayList();
    private List<Integer> viewWidths = Lists.newArrayList();
    private List<Integer> viewHeights = Lists.newArrayList();
    /**
     * Keeps the thumbnail highlight and the bottom bar in step with the pager, and stops a playing
     * video as soon as the user starts swiping away from it.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The first attached child stands in for the current page, and -1 means no page is
            // laid out yet.
            int position = getCurrentPosition();
            if (position == -1) {
                return;
            }
            // This acts only after PagerSnapHelper settles. For example, landing on an item whose
            // selection index is 3 highlights thumbnail 2, and the previous highlight is redrawn
            // off.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                MediaBean mediaBean = mediaList.get(position);
                int newSelectedPosition = mediaBean.getSelectionIndex() - 1;
                int prePosition = selectedPosition;
                selectedPosition = newSelectedPosition;
                thumbnailAdapter.notifyItemChanged(prePosition);
                thumbnailAdapter.notifyItemChanged(newSelectedPosition);
                updateBottomBar(position);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mediaList.get(position).isVideo()) {
                // The dragged page is the first child, so its video view is the one checked for
                // playback.
                View child = recyclerView.getLayoutManager().getChildAt(0);
                if (child != null && ((SuperVideoView) child.findViewById(R.id.superVideoView)).isPlaying()) {
                    ((SuperVideoView) child.findViewById(R.id.superVideoView)).reset(true);
                }
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_preview;
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean hasStatusBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintNavigationIcon(Color.WHITE);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // Every extra here is written by start; mediaList, the view id list and the rectangles
        // must describe the same launch.
        this.mediaList = getIntent().getParcelableArrayListExtra("extra_data_list");
        this.viewIdList = getIntent().getIntegerArrayListExtra("extra_view_id_list");
        this.offset = getIntent().getIntExtra("extra_offset", 0);
        // Converts the caller's index into a mediaList index, e.g. extra_index 25 with offset 20
        // opens mediaList item 5.
        final int initialIndex = getIntent().getIntExtra("extra_index", 0) - offset;
        this.indexInViews = getIntent().getIntExtra("extra_index_in_views", 0);
        this.mode = getIntent().getIntExtra("extra_mode", 1);
        // Only the edit state needs restoring; everything else is rebuilt from the Intent.
        if (savedInstanceState != null) {
            editingMedia = savedInstanceState.getParcelable("editing_media");
            editSavePath = savedInstanceState.getString("edit_save_path");
        }

        ViewTintUtils.applyDefaultBackground(tvSend);
        ViewCompat.setBackground(tvIndex, ThemeDrawables.createElevatedCardBackground(this));

        // Pushes the toolbar below the status bar by the window's top inset.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = StatusBarUtils.getTopInset(this);
        toolbar.setLayoutParams(params);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 去除局部刷新 blink 的效果
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        // The pager adapter reports only child clicks (the video click layer); image taps are
        // handled on the PhotoView itself.
        previewAdapter = new PreviewAdapter(mediaList);
        previewAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(previewAdapter);
        recyclerView.scrollToPosition(initialIndex);
        recyclerView.addOnScrollListener(scrollListener);
        // The snap helper makes the horizontal list page one item at a time, which
        // getCurrentPosition relies on when it reads child 0.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        thumbnailRecyclerView.setLayoutManager(new FixLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        thumbnailRecyclerView.setItemAnimator(itemAnimator);
        // The strip shows copies of the current selection; toggleSelect and updateMedia replace
        // them with fresh copies through setNewData.
        thumbnailAdapter = new ThumbnailAdapter(ImageSelection.getInstance().getSelectedCopies());
        thumbnailAdapter.setOnItemClickListener(this);
        thumbnailRecyclerView.setAdapter(thumbnailAdapter);

        // Seeds the highlight from the opening item; onItemClick then redraws it and also scrolls
        // the pager to that thumbnail's item when it is in mediaList.
        selectedPosition = mediaList.get(initialIndex).getSelectionIndex() - 1;
        onItemClick(thumbnailAdapter, null, selectedPosition);
        updateBottomBar(initialIndex);
        // Rebuilds the source rectangles. A missing key reads as 0, and on a JSONException the
        // lists keep whatever entries were added before the failure.
        try {
            final String initialViewInfo = getIntent().getStringExtra("mediaViewInfo");
            final JSONArray array = new JSONArray(initialViewInfo);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.optJSONObject(i);
                int left = obj.optInt("left", 0);
                int top = obj.optInt("top", 0);
                int width = obj.optInt("width", 0);
                int height = obj.optInt("height", 0);
                viewLefts.add(left);
                viewTops.add(top);
                viewWidths.add(width);
                viewHeights.add(height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Waits for the first page to be laid out before starting the enter animation, because the
        // page view does not exist until then.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = recyclerView.getLayoutManager().getChildAt(0);
                if (view == null) {
                    return;
                }
                // Unregistering here makes the animation run once, on the first layout that has a
                // page.
                ViewUtils.removeLayoutListener(recyclerView, this);
                DragRelativeLayout dragContainer = (DragRelativeLayout) view;
                // The opening page animates from the rectangle at indexInViews, which must be
                // within the captured lists.
                dragContainer.setOriginRect(viewLefts.get(indexInViews), viewTops.get(indexInViews), viewWidths.get(indexInViews), viewHeights.get(indexInViews));
                dragContainer.startEnterAnimation();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtils.setStatusBarMode(this, 0, false);
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "MediaPreviewActivity";
    }

    /**
     * Zero transitions on close, as start does on open, so the only motion comes from the drag
     * container animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addOnScrollListener call in onCreate.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("editing_media", editingMedia);
        outState.putString("edit_save_path", editSavePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the editor, is handled; a cancelled edit leaves the media
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // editSavePath is the file path given to the editor in onEdit; its file becomes the
            // item's new thumbnail before updateMedia refreshes the pager and the selection.
            editingMedia.setThumbUri(Uri.fromFile(new File(editSavePath)));
            updateMedia(editingMedia);
        }
    }

    @Override
    public void onBackPressed() {
        // With a page present, the back press runs the exit animation toward the source view
        // instead of closing at once.
        View view = recyclerView.getLayoutManager().getChildAt(0);
        if (view != null) {
            ((DragRelativeLayout) view).startExitAnimation();
        } else {
            finish();
        }
    }

    @OnClick(R.id.tv_send)
    void onSend() {
        List<MediaBean> sendList = Lists.newArrayList();
        int position = getCurrentPosition();
        if (position == -1) {
            return;
        }
        // Mode 1 returns exactly the item on screen. Other modes return the whole selection,
        // falling back to the current item when nothing is selected.
        if (mode == 1) {
            sendList.add(mediaList.get(position));
        } else {
            sendList = ImageSelection.getInstance().getSelectedImages();
            if (sendList.isEmpty()) {
                sendList.add(mediaList.get(position));
            }
        }
        // The result list must be an ArrayList at runtime for this cast.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("out_media_list", (ArrayList<? extends Parcelable>) sendList);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // The shared selection is cleared once the result is built, so the next picker session
        // starts empty.
        ImageSelection.getInstance().clear();
    }

    @OnClick(R.id.rl_index_btn)
    void onSelectItem() {
        int position = getCurrentPosition();
        if (position == -1) {
            return;
        }
        toggleSelect(position);
    }

    @OnClick(R.id.tv_edit)
    void onEdit() {
        int position = getCurrentPosition();
        if (position == -1) {
            return;
        }
        // Remembers which item the edit result belongs to, and records the output path in the same
        // statement, so both are in place before the editor returns.
        editingMedia = mediaList.get(position);
        Intent intent = new Intent(this, PictureEditActivity.class);
        intent.putExtra("image_uri", editingMedia.getDisplayUri());
        intent.putExtra("image_save_path", editSavePath = MediaUtils.createTimestampedJpgPath());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Used both for taps in the thumbnail strip and directly (with a null view) after
        // selection changes. It moves the highlight, then shows the tapped item in the pager if it
        // appears in mediaList.
        int prePosition = selectedPosition;
        selectedPosition = position;
        adapter.notifyItemChanged(prePosition);
        adapter.notifyItemChanged(position);
        MediaBean mediaBean = (MediaBean) adapter.getItem(position);
        // Lookup goes through indexOf, so a thumbnail copy finds its pager item through
        // MediaBean.equals.
        int index = mediaList.indexOf(mediaBean);
        if (index != -1) {
            recyclerView.scrollToPosition(index);
            updateBottomBar(index);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only video pages register a child click, so the tapped position is a page in the pager;
        // the video view decides between playback and the controls.
        SuperVideoView videoView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(position).findViewById(R.id.superVideoView);
        if (videoView != null) {
            togglePlay(videoView);
        } else {
            // 切换主视图模式
            toggleControls();
        }
    }

    private void togglePlay(SuperVideoView videoView) {
        boolean visible;
        // Stopping playback brings the controls back, and starting it hides them, so controls
        // never cover a playing video.
        if (videoView.isPlaying()) {
            videoView.reset(true);
            visible = true;
        } else {
            videoView.startPlay();
            visible = false;
        }
        setControlsVisible(visible);
    }

    private void toggleControls() {
        // Toolbar visibility is the single flag for whether controls are shown.
        setControlsVisible(layoutToolbar.getVisibility() == View.GONE);
    }

    private void setControlsVisible(boolean visible) {
        layoutToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutOperate.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The thumbnail strip exists only in mode 2 and is shown only when the selection is not
        // empty.
        if (mode == 2) {
            layoutThumbnail.setVisibility(visible && !ImageSelection.getInstance().getSelectedImages().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Toggles the current item in the shared selection while keeping selection indexes contiguous
     * and 1-based, with 0 meaning not selected.
     */
    private void toggleSelect(int position) {
        ImageSelection imageSelection = ImageSelection.getInstance();
        final MediaBean bean = mediaList.get(position);
        // If adding fails, the dialog reports the configured maximum and nothing changes.
        if (bean.getSelectionIndex() == 0) {
            // 添加未选择项
            if (imageSelection.addImage(bean)) {
                imageSelection.notifyImageChanged(bean);
            } else {
                BasicConfirmDialogFragment.show(this, BasicConfirmDialogFragment.createArguments(
                        getString(R.string.Max_send_images_or_videos_format, getResources().getInteger(R.integer.max_send_image_or_video)),
                        null, getString(R.string.OK), null, false, true), null);
            }
        } else if (bean.getSelectionIndex() - 1 < imageSelection.getSelectedCount()) {
            // Removing an item in the middle renumbers those after it. With indexes 1, 2, 3,
            // deselecting index 2 gives the third item index 2, then slot 1 (0-based) is removed.
            // Only selected items also present in mediaList are renumbered.
            if (bean.getSelectionIndex() < imageSelection.getSelectedCount()) {
                // 向前移位
                for (int i = bean.getSelectionIndex(); i < imageSelection.getSelectedCount(); i++) {
                    MediaBean selected = imageSelection.getImage(i);
                    int index = mediaList.indexOf(selected);
                    if (index != -1) {
                        selected = mediaList.get(index);
                        selected.setSelectionIndex(i);
                        // 重置选择的位置
                        imageSelection.syncImage(selected);
                        imageSelection.notifyImageChanged(selected);
                    }
                }
            }
            // removeImageAt takes a 0-based slot, hence the minus one.
            imageSelection.removeImageAt(bean.getSelectionIndex() - 1);
            bean.setSelectionIndex(0);
            imageSelection.notifyImageChanged(bean);
        } else {
            // When the stored index is beyond the selection size, the item is removed by identity
            // instead of by slot.
            imageSelection.removeImage(bean);
            bean.setSelectionIndex(0);
            imageSelection.notifyImageChanged(bean);
        }
        // Fresh copies go through DiffUtil, so only changed thumbnails rebind; then the highlight
        // follows the item's new index (-1 after a deselect).
        thumbnailAdapter.setNewData(imageSelection.getSelectedCopies());
        selectedPosition = bean.getSelectionIndex() - 1;
        onItemClick(thumbnailAdapter, null, selectedPosition);
        updateBottomBar(position);
    }

    /**
     * Applies an edited thumbnail: the pager entry is found with indexOf, its thumbUri updated and
     * its page rebound. An edited item that was not selected is added to the selection, and the
     * strip and bottom bar are refreshed.
     */
    private void updateMedia(MediaBean bean) {
        ImageSelection imageSelection = ImageSelection.getInstance();
        final int index = mediaList.indexOf(bean);
        if (index != -1) {
            MediaBean changed = mediaList.get(index);
            changed.setThumbUri(bean.getThumbUri());
            previewAdapter.notifyItemChanged(index);
            if (changed.getSelectionIndex() == 0) {
                // 选择项
                imageSelection.addImage(changed);
            }
            // Runs for selected and newly added items alike, so the selection's copy picks up the
            // new thumbnail.
            imageSelection.updateImageSelection(bean);
            imageSelection.notifyImageChanged(changed);
            thumbnailAdapter.setNewData(imageSelection.getSelectedCopies());
            selectedPosition = bean.getSelectionIndex() - 1;
            onItemClick(thumbnailAdapter, null, selectedPosition);
            updateBottomBar(index);
        }
    }

    /**
     * Rebuilds the bottom bar for the item at a pager position; videos never show Edit.
     */
    private void updateBottomBar(int position) {
        final MediaBean mediaBean = previewAdapter.getItem(position);
        tvEdit.setVisibility(mediaBean.isVideo() ? View.GONE : View.VISIBLE);
        if (mode == 1) {
            layoutIndex.setVisibility(View.GONE);
            layoutThumbnail.setVisibility(View.GONE);
            tvSend.setText(R.string.Done);
        } else {
            final List<MediaBean> selectedImages = ImageSelection.getInstance().getSelectedImages();
            // At the selection limit, Edit stays enabled only for items already selected, because
            // a finished edit adds the item to the selection in updateMedia.
            tvEdit.setEnabled(selectedImages.size() < App.getInstanceFrom(this).getResources().getInteger(R.integer.max_send_image_or_video) || selectedImages.contains(mediaBean));
            if (mediaBean.getSelectionIndex() > 0) {
                tvIndex.setText(String.valueOf(mediaBean.getSelectionIndex()));
                tvIndex.setSelected(true);
            } else {
                tvIndex.setText("");
                tvIndex.setSelected(false);
            }
            // The send label and strip are touched only while the controls are shown, so a hidden
            // bar stays hidden. An empty selection makes the strip INVISIBLE, keeping its space,
            // whereas setControlsVisible uses GONE.
            if (layoutToolbar.getVisibility() == View.VISIBLE) {
                final int selectedSize = selectedImages.size();
                if (selectedSize > 0) {
                    tvSend.setText(getString(R.string.Send_format, selectedSize));
                    layoutThumbnail.setVisibility(View.VISIBLE);
                } else {
                    tvSend.setText(R.string.Send);
                    layoutThumbnail.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Finds which captured rectangle a page animates to by matching the item's type against the
     * view ids from start, e.g. type 7 with ids [3, 7] gives 1. With no match it falls back to the
     * opening view's index.
     */
    private int findViewIndex(final MediaBean mediaBean) {
        final int viewId = mediaBean.getType();
        for (int i = 0; i < viewIdList.size(); i++) {
            if (viewIdList.get(i) == viewId) {
                return i;
            }
        }
        return indexInViews;
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no child is attached; callers bail out on -1.
     */
    private int getCurrentPosition() {
        View view = recyclerView.getLayoutManager().getChildAt(0);
        return recyclerView.getChildAdapterPosition(view);
    }

    /**
     * Strip of the current selection; a cell is highlighted when its layout position equals
     * selectedPosition.
     */
    class ThumbnailAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

        ThumbnailAdapter(List<MediaBean> data) {
            super(R.layout.layout_media_preview_thumbnail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MediaBean item) {
            convertThumbnail(helper, item);
        }

        protected void convertThumbnail(BaseViewHolder helper, MediaBean item) {
            // Thumbnails are decoded at a fixed 60dp square and centre-cropped.
            int size = DensityUtils.dpToPx(mContext, 60);
            ImageView iv = helper.getView(R.id.thumbnail_image);
            ImageLoader.with(mContext)
                    .load(item.getDisplayUri())
                    .override(size, size)
                    .apply(new RequestOptions().centerCrop())
                    .placeholder(R.drawable.ic_place_holder)
                    .into(iv);
            helper.setText(R.id.tvDuration, TimeUtils.formatDuration(mContext, item.getDuration()))
                    .setGone(R.id.tvDuration, item.isVideo());
            View bg = helper.getView(R.id.thumbnail_bg);
            // The highlight background is a tinted copy of the drawable, so tinting it with the
            // theme colour leaves the shared drawable untouched.
            bg.setVisibility(helper.getLayoutPosition() == selectedPosition ? View.VISIBLE : View.GONE);
            ViewCompat.setBackground(bg, DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(mContext, R.drawable.preview_thumbnail_bg), ThemeDrawables.getThemeColor(mContext)));
        }

        /**
         * Replaces the list through DiffUtil with move detection. mData is swapped after
         * dispatching, so the rebinds those notifications schedule read the new list.
         */
        @Override
        public void setNewData(List<MediaBean> newData) {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                    new DiffCallback(this.mData, newData), true);
            result.dispatchUpdatesTo(this);
            this.mData = newData;
        }

        private class DiffCallback extends DiffUtil.Callback {

            private List<MediaBean> oldData;

            private List<MediaBean> newData;

            DiffCallback(List<MediaBean> oldData, List<MediaBean> newData) {
                this.oldData = oldData;
                this.newData = newData;
            }

            @Override
            public int getOldListSize() {
                return oldData == null ? 0 : oldData.size();
            }

            @Override
            public int getNewListSize() {
                return newData == null ? 0 : newData.size();
            }

            /**
             * Identity is MIME type plus URI, so the same file keeps its cell across selection
             * changes.
             */
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                MediaBean oldItem = oldData.get(oldItemPosition);
                MediaBean newItem = newData.get(newItemPosition);
                return TextUtils.equals(oldItem.getMimeType(), newItem.getMimeType()) && oldItem.getUri().equals(newItem.getUri());
            }

            /**
             * A cell rebinds when its selection index, thumbnail URI (both null counts as equal),
             * date added or size changes. This is how edited thumbnails and renumbered items show
             * up.
             */
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                MediaBean oldItem = oldData.get(oldItemPosition);
                MediaBean newItem = newData.get(newItemPosition);
                return oldItem.getSelectionIndex() == newItem.getSelectionIndex()
                        && (oldItem.getThumbUri() == null && newItem.getThumbUri() == null || (oldItem.getThumbUri() != null && oldItem.getThumbUri().equals(newItem.getThumbUri())))
                        && oldItem.getDateAdded() == newItem.getDateAdded() && oldItem.getSize() == newItem.getSize();
            }
        }
    }

    /**
     * Pager adapter: item type 0 uses the image layout with a zoomable PhotoView, and type 1 the
     * video layout; each page is wrapped in a DragRelativeLayout for drag-to-dismiss.
     */
    @SuppressWarnings("unchecked")
    class PreviewAdapter extends BaseMultiItemQuickAdapter<MediaBean, BaseViewHolder> {

        PreviewAdapter(List<MediaBean> data) {
            super(data);
            addItemType(0, R.layout.layout_media_preview_image);
            addItemType(1, R.layout.layout_media_preview_video);
        }

        @Override
        protected void convert(BaseViewHolder helper, MediaBean item) {
            convertItem(helper, item);
        }


        protected void convertItem(final BaseViewHolder holder, final MediaBean item) {
            // Each page gets its own source rectangle, so dismissing a page other than the opening
            // one animates back to its matching view.
            final int viewIndex = findViewIndex(item);
            if (item.getItemType() == 1) {
                // 视频
                holder.addOnClickListener(R.id.layout_click);
                // Only the click layer registered above reports to onItemChildClick, which then
                // toggles playback.
                SuperVideoView videoView = holder.getView(R.id.superVideoView);
                final DragRelativeLayout dragView = holder.getView(R.id.video_drag);
                videoView.setVideoUri(item.getUri());
                ImageLoader2.loadUri(item.getUri(), item.getPosition(), item.getSequence(), videoView.getThumbnailView());
                dragView.setOriginRect(viewLefts.get(viewIndex), viewTops.get(viewIndex), viewWidths.get(viewIndex), viewHeights.get(viewIndex));
                // While a drag is active, paging, the click layer and playback are suspended; a
                // reset restores them and a dismiss closes the activity.
                dragView.setDragListener(new DragListener() {
                    @Override
                    public void onDragStart() {
                        super.onDragStart();
                        setControlsVisible(false);
                        recyclerView.setScrollEnabled(false);
                        holder.setEnabled(R.id.layout_click, false);
                        // Playback stops without the flag used on a tap, or when idle the large
                        // play button is hidden, so nothing video-related sits over the dragged
                        // page.
                        if (videoView.isPlaying()) {
                            videoView.reset(false);
                        } else {
                            videoView.setLargeMediaButtonVisible(false);
                        }
                    }

                    @Override
                    public void onDragReset() {
                        super.onDragReset();
                        setControlsVisible(true);
                        recyclerView.setScrollEnabled(true);
                        holder.setEnabled(R.id.layout_click, true);
                        videoView.setLargeMediaButtonVisible(true);
                    }

                    @Override
                    public void onDragRestart() {
                        super.onDragRestart();
                        setControlsVisible(false);
                        recyclerView.setScrollEnabled(false);
                        holder.setEnabled(R.id.layout_click, false);
                        if (videoView.isPlaying()) {
                            videoView.reset(false);
                        } else {
                            videoView.setLargeMediaButtonVisible(false);
                        }
                    }

                    @Override
                    public void onDragDismiss() {
                        super.onDragDismiss();
                        finish();
                    }

                    @Override
                    public void onDragProgress(float fraction) {
                        super.onDragProgress(fraction);
                        // The window background fades with the drag, e.g. fraction 0.5 gives alpha
                        // 127 over black.
                        getWindow().getDecorView().setBackgroundColor(Color.argb((int) (fraction * 255), 0, 0, 0));
                    }
                });
            } else {
                // 图片
                final PhotoView photoView = holder.getView(R.id.photoView);
                final DragRelativeLayout dragView = holder.getView(R.id.image_drag);
                // Images load from the display URI, which points at the edited file once an edit
                // has set a thumbnail.
                ImageLoader2.loadUri(item.getDisplayUri(), item.getPosition(), item.getSequence(), photoView);
                photoView.setOnClickListener(this::onPhotoClick);
                // Each zoom change re-evaluates whether vertical drag-to-dismiss may start.
                photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> updateDragEnabled(dragView, photoView, scaleFactor, focusX, focusY));
                dragView.setOriginRect(viewLefts.get(viewIndex), viewTops.get(viewIndex), viewWidths.get(viewIndex), viewHeights.get(viewIndex));
                dragView.setDragListener(new DragListener() {
                    @Override
                    public void onDragStart() {
                        super.onDragStart();
                        setControlsVisible(false);
                        recyclerView.setScrollEnabled(false);
                        // Zoom is switched off during a drag so pinch and drag gestures do not
                        // compete.
                        photoView.setZoomable(false);
                    }

                    @Override
                    public void onDragReset() {
                        super.onDragReset();
                        setControlsVisible(true);
                        recyclerView.setScrollEnabled(true);
                        photoView.setZoomable(true);
                    }

                    @Override
                    public void onDragRestart() {
                        super.onDragRestart();
                        setControlsVisible(false);
                        recyclerView.setScrollEnabled(false);
                        photoView.setZoomable(false);
                    }

                    @Override
                    public void onDragDismiss() {
                        super.onDragDismiss();
                        finish();
                    }

                    @Override
                    public void onDragProgress(float fraction) {
                        super.onDragProgress(fraction);
                        getWindow().getDecorView().setBackgroundColor(Color.argb((int) (fraction * 255), 0, 0, 0));
                    }
                });
            }
        }

        private void onPhotoClick(View view) {
            toggleControls();
        }

        private void updateDragEnabled(DragRelativeLayout dragView, PhotoView photoView, float scaleFactor, float focusX, float focusY) {
            // Drag is allowed only near unzoomed scale: the scale is multiplied by ten and
            // truncated, so 1.05 gives 10 and enables drag, while 1.5 gives 15 and disables it.
            dragView.setDragEnable(((int) (photoView.getScale() * 10)) <= 10);
        }

    }

    /**
     * Launches the preview for a result. viewInfos and list are separate lists, with
     * initialViewIndex indexing viewInfos and selectedIndex minus offset indexing list; list must
     * be an ArrayList.
     */
    public static void start(Activity activity, List<ViewInfo> viewInfos, int initialViewIndex, List<MediaBean> list, int selectedIndex,
                             int offset, int mode, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MediaPreviewActivity.class);
        intent.putParcelableArrayListExtra("extra_data_list", (ArrayList<? extends Parcelable>) list);
        intent.putExtra("extra_index", selectedIndex);
        intent.putExtra("extra_index_in_views", initialViewIndex);
        intent.putExtra("extra_offset", offset);
        intent.putExtra("extra_mode", mode);
        try {
            final JSONArray initialViewInfo = new JSONArray();
            final List<Integer> viewIdList = Lists.newArrayList();
            // Each view's screen position and current size are captured now, so the views must
            // already be laid out. The ids are stored in the same order so their indexes match the
            // rectangles.
            for (ViewInfo viewInfo : viewInfos) {
                View itemView = viewInfo.view;
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                final JSONObject itemViewInfo = new JSONObject();
                itemViewInfo.put("left", location[0]);
                itemViewInfo.put("top", location[1]);
                itemViewInfo.put("width", itemView.getWidth());
                itemViewInfo.put("height", itemView.getHeight());
                initialViewInfo.put(itemViewInfo);
                viewIdList.add(viewInfo.viewId);
            }
            // A JSONException leaves both extras unset while the activity still launches.
            intent.putExtra("mediaViewInfo", initialViewInfo.toString());
            intent.putIntegerArrayListExtra("extra_view_id_list", (ArrayList<Integer>) viewIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivityForResult(intent, reqCode);
        // The system transition is disabled because the preview animates itself from the captured
        // rectangle.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Pairs a source view with the id that findViewIndex compares against MediaBean.getType().
     */
    public static class ViewInfo {

        int viewId;

        /**
         * Read once, in start, for its screen location and size.
         */
        View view;

        public ViewInfo(int viewId, View view) {
            this.viewId = viewId;
            this.view = view;
        }

        public int getId() {
            return viewId;
        }
    }
}
