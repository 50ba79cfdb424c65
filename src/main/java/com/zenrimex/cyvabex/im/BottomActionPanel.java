/*
 * Builds the bottom bar of a chat screen: a text input with send, camera, voice, image, emoji and
 * "more" buttons, above a container that swaps between a recent-media strip, an emoji/sticker/GIF
 * picker and a grid of extra actions. The constructor only inflates and binds views. setup() must
 * then be called with the activity, the content view above the panel and a Realm; it builds the
 * adapters and subscribes to RxBus events for keyboard state, media updates and media-store
 * changes. Which panel is open is read back from view visibility; the only extra state kept in
 * fields is the keyboard flag, the original-image flag and the adapters. Click streams live
 * between attach and detach, release() undoes the Realm and media-store registrations, and every
 * user choice goes out through ActionListener.
 */
package com.zenrimex.cyvabex.im;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.bean.ImMoreBean;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.db.RecentEmoji;
import com.zenrimex.cyvabex.db.RecentEmojiHelper;
import com.zenrimex.cyvabex.emojikeyboard.EmojiIndicatorAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiKeyboard;
import com.zenrimex.cyvabex.emojikeyboard.EmojiPagerAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiUtils;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.holder.MediaStoreChangedEvent;
import com.zenrimex.cyvabex.im.gif.GifData;
import com.zenrimex.cyvabex.im.gif.ImGifAdapter;
import com.zenrimex.cyvabex.im.gif.SearchGifEvent;
import com.zenrimex.cyvabex.im.shareimage.GridSpacingItemDecoration;
import com.zenrimex.cyvabex.im.shareimage.ImShareImageAdapter;
import com.zenrimex.cyvabex.im.shareimage.ImageSelection;
import com.zenrimex.cyvabex.im.shareimage.MediaUpdateEvent;
import com.zenrimex.cyvabex.im.sticker.Sticker;
import com.zenrimex.cyvabex.im.sticker.StickerHelper;
import com.zenrimex.cyvabex.im.sticker.StickerIndicatorAdapter;
import com.zenrimex.cyvabex.im.sticker.StickerPagerAdapter;
import com.zenrimex.cyvabex.manager.MediaStoreObserverManager;
import com.zenrimex.cyvabex.manager.PlayServicesChecker;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaLoader;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives emoji picks from the emoji pager, sticker clicks from the sticker pager, and selection
 * changes from the shared ImageSelection instance while attached.
 */
public class BottomActionPanel extends LinearLayout implements
        EmojiPagerAdapter.OnEmojiSelectedListener, ImageSelection.SelectionListener,
        StickerPagerAdapter.OnStickerClickListener {

    /**
     * Each text change enables or disables the send button and posts a ContentItem carrying this
     * panel and the current text.
     */
    @BindView(R.id.et_input) EditText etInput;
    @BindView(R.id.iv_image) ImageView ivImage;
    /**
     * Bound to ib_send_text; it is enabled only while the input holds at least one character.
     */
    @BindView(R.id.ib_send_text) ImageView ivSend;
    @BindView(R.id.iv_camera) ImageView ivCamera;
    @BindView(R.id.iv_im_voice) ImageView mImVoice;
    @BindView(R.id.iv_emoji) ImageView ivEmoji;
    @BindView(R.id.iv_more) ImageView ivMore;

    /**
     * Hosts every sub-panel. Its height is set from the stored keyboard height, or from the emoji
     * selection height while GIF search is open, and on phones it is capped by clampBottomHeight's
     * rule.
     */
    @BindView(R.id.bottom_container) ViewGroup mBottomContainer;
    @BindView(R.id.ll_bottom_panel_container) ViewGroup mBottomPanelContainer;
    @BindView(R.id.ll_share_image) ViewGroup mShareImage;
    @BindView(R.id.ll_no_permission) ViewGroup mNoPermission;
    /**
     * Its visibility is what isEmojiPanelShown reports, and its measured height sizes the
     * container while GIF search is open.
     */
    @BindView(R.id.ll_emoji_selection) ViewGroup mEmojiSelection;
    @BindView(R.id.rl_emoji_container) ViewGroup mEmojiContainer;
    @BindView(R.id.rl_sticker_container) ViewGroup mStickerContainer;
    @BindView(R.id.ll_gif_search) ViewGroup mGifSearchContainer;
    @BindView(R.id.rl_gifs_container) ViewGroup mGifsContainer;
    /**
     * Hidden together with the divider while GIF search replaces the normal input row.
     */
    @BindView(R.id.rl_send_content) ViewGroup mSendContent;
    /**
     * Row of action icons, hidden while GIF search is open.
     */
    @BindView(R.id.ll_im_botton_panel) ViewGroup mOperationContainer;
    @BindView(R.id.tv_edit) TextView mTvEdit;
    @BindView(R.id.tv_gifs) TextView mTvGifs;
    @BindView(R.id.tv_emoji) TextView mTvEmoji;
    @BindView(R.id.tv_stickers) TextView mTvStickers;
    @BindView(R.id.tv_set_album_permission) TextView mTvSettings;
    @BindView(R.id.tv_album) TextView mTvAlbum;
    @BindView(R.id.tv_send) TextView mTvSend;
    @BindView(R.id.tv_origin_image) TextView mTvOriginImage;
    @BindView(R.id.tv_remind) TextView mTvRemind;
    @BindView(R.id.divider) View mDivider;
    @BindView(R.id.rcl_gifs) RecyclerView mRclGifs;
    @BindView(R.id.et_gif_search) EditText mEtGifSearch;
    @BindView(R.id.iv_gif_search_clear) ImageView mIvGifSearchClear;
    @BindView(R.id.tv_gif_not_found) TextView mTvGifNotFound;

    @BindView(R.id.rcl_share_image) RecyclerView mRclShareImage;
    @BindView(R.id.rcl_emoji_indicator) RecyclerView mRclEmojiIndicator;
    @BindView(R.id.vp_emoji) ViewPager mVpEmoji;
    @BindView(R.id.vp_sticker) ViewPager mVpSticker;
    @BindView(R.id.rcl_sticker_indicator) RecyclerView mRclStickerIndicator;
    @BindView(R.id.iv_emoji_delete) ImageView mIvEmojiDelete;
    @BindView(R.id.iv_origin_image_check) ImageView mIvOriginImageCheck;
    @BindView(R.id.rcl_im_more) RecyclerView rclImMore;

    /**
     * Used for the permission request, the limit dialog and the status bar height in the height
     * cap; it is null until setup() runs.
     */
    private FragmentActivity activity;
    /**
     * The content view above this panel; its LinearLayout params are pinned and restored around
     * panel switches, so it must sit in a LinearLayout.
     */
    private View activityView;
    /**
     * Realm in which emoji clicks are recorded and from which recent emojis are queried.
     */
    private Realm realm;
    private ActionListener listener;
    private ImShareImageAdapter shareImageAdapter;
    /**
     * Live query of recent emojis; kept so clearMessages can remove its change listener.
     */
    private RealmResults<RecentEmoji> messages;
    private EmojiPagerAdapter emojiKeyboard;
    private EmojiIndicatorAdapter emojiIndicatorAdapter;
    private StickerPagerAdapter stickerKeyboard;
    private StickerIndicatorAdapter stickerIndicatorAdapter;
    /**
     * When true, the GIF container height adds the emoji selection height instead of replacing it,
     * no height cap applies, and closing a panel from a tap does not collapse the container.
     */
    private boolean tabletLayout;
    /**
     * Sent with each selected image in onSendImageBtnClick; toggled by the check icon or its
     * label.
     */
    private boolean originImageChecked;
    /**
     * Last keyboard state taken from a StateItem flag; resetImeState clears it at once without
     * waiting for the next event.
     */
    private boolean imeRequested;
    /**
     * Separate disposal key so the GIF search subscription can be disposed on its own when the GIF
     * tab closes, leaving the panel's other subscriptions running.
     */
    private Object gifSearchKey = new Object();
    /**
     * Created lazily when the GIF search subscription starts and reused across later openings.
     */
    private ImGifAdapter gifAdapter;

    /**
     * Constructor used by layout inflation; views are ready afterwards, but the adapters and bus
     * subscriptions exist only after setup().
     */
    public BottomActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Send is enabled only when the caller reports text, so an empty input cannot be sent from
     * this button.
     */
    private void setHasText(boolean hasText) {
        ivSend.setEnabled(hasText);
    }

    public void clearInput() {
        etInput.setText("");
    }

    /**
     * While the keyboard is requested the input keeps focus, so a clear request at that time is
     * ignored.
     */
    public void clearInputFocus() {
        if (!imeRequested) {
            etInput.clearFocus();
        }
    }

    /**
     * Inflates the layout into this view and binds the fields; binding must come after inflation
     * because the bound views live in the inflated layout.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.im_bottom_action, this);
        ButterKnife.bind(this, this);
        mBottomPanelContainer.setBackgroundColor(androidx.core.content.ContextCompat
                .getColor(getContext(), R.color.bottom_action_panel_bg_color));
        androidx.core.view.ViewCompat.setBackground(ivSend, ThemeDrawables.createThemeCircleBackground(getContext()));
        // API 21 and later use the ripple drawable for the five action icons; older versions use
        // the theme's default button background.
        if (AndroidVersion.isApi21OrLater()) {
            androidx.core.view.ViewCompat.setBackground(ivImage, androidx.appcompat.content.res.AppCompatResources
                    .getDrawable(getContext(), R.drawable.bg_ripple_22dp));
            androidx.core.view.ViewCompat.setBackground(ivCamera, androidx.appcompat.content.res.AppCompatResources
                    .getDrawable(getContext(), R.drawable.bg_ripple_22dp));
            androidx.core.view.ViewCompat.setBackground(mImVoice, androidx.appcompat.content.res.AppCompatResources
                    .getDrawable(getContext(), R.drawable.bg_ripple_22dp));
            androidx.core.view.ViewCompat.setBackground(ivEmoji, androidx.appcompat.content.res.AppCompatResources
                    .getDrawable(getContext(), R.drawable.bg_ripple_22dp));
            androidx.core.view.ViewCompat.setBackground(ivMore, androidx.appcompat.content.res.AppCompatResources
                    .getDrawable(getContext(), R.drawable.bg_ripple_22dp));
        } else {
            androidx.core.view.ViewCompat.setBackground(ivImage, ThemeDrawables.createDefaultButtonBackground(getContext()));
            androidx.core.view.ViewCompat.setBackground(ivCamera, ThemeDrawables.createDefaultButtonBackground(getContext()));
            androidx.core.view.ViewCompat.setBackground(mImVoice, ThemeDrawables.createDefaultButtonBackground(getContext()));
            androidx.core.view.ViewCompat.setBackground(ivEmoji, ThemeDrawables.createDefaultButtonBackground(getContext()));
            androidx.core.view.ViewCompat.setBackground(ivMore, ThemeDrawables.createDefaultButtonBackground(getContext()));
        }
        // Below API 19 the emoji button is hidden, so the emoji panel can then only be reached
        // through the sticker path in showPanelFor, which starts from this button.
        if (!AndroidVersion.isApi19OrLater()) {
            ivEmoji.setVisibility(GONE);
        }
        // The input starts empty, so send starts disabled.
        setHasText(false);
    }

    /**
     * Click subscriptions are created on each attach and disposed on detach, so repeated attach
     * and detach does not stack them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Camera, voice and album clicks are throttled to one per 1000 ms and go to the listener;
        // clicks made before setListener are dropped by the filter rather than queued.
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(ivCamera)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(click -> listener != null)
                .doOnNext(click -> listener.onActionClicked(ivCamera)).subscribe());
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(mImVoice)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(click -> listener != null)
                .doOnNext(click -> listener.onActionClicked(mImVoice)).subscribe());
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(mTvAlbum)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(click -> listener != null)
                .doOnNext(click -> listener.onActionClicked(mTvAlbum)).subscribe());
        // Image, emoji and more clicks are handled inside the panel with a shorter 250 ms
        // throttle, since each one toggles a panel.
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(ivImage)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .doOnNext(click -> onImageActionClicked(ivImage)).subscribe());
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(ivEmoji)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .doOnNext(click -> onImageActionClicked(ivEmoji)).subscribe());
        RxDisposables.addDisposable(this, com.jakewharton.rxbinding2.view.RxView.clicks(ivMore)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .doOnNext(click -> onImageActionClicked(ivMore)).subscribe());
        // Selection changes reach onImageChanged and onSelectionCleared only while the panel is
        // attached.
        ImageSelection.getInstance().addListener(this);
    }

    /**
     * Disposes the panel's subscriptions and the GIF search subscription, then unregisters from
     * ImageSelection before clearing the shared selection.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxDisposables.disposeAll(this);
        RxDisposables.disposeAll(gifSearchKey);
        ImageSelection.getInstance().removeListener(this);
        ImageSelection.getInstance().clear();
    }

    public String getInputText() {
        return etInput.getText().toString();
    }

    public void setInputText(String text) {
        etInput.setText(text);
    }

    public void setInputSelection(int selection) {
        etInput.setSelection(selection);
    }

    /**
     * Selected state and color filter go together; onOriginImageBtnClick reads the state back
     * through isSelected, so the icon itself holds the toggle.
     */
    public void setActionTinted(ImageView icon, boolean tinted) {
        icon.setSelected(tinted);
        if (tinted) {
            icon.setColorFilter(ThemeDrawables.getThemeColor(getContext()));
        } else {
            icon.clearColorFilter();
        }
    }

    /**
     * Must run once before any panel is opened; it builds the lists and pagers and adds three bus
     * subscriptions stored under this panel's key.
     */
    public void setup(FragmentActivity activity, View activityView, Realm realm) {
        this.activity = activity;
        this.activityView = activityView;
        this.realm = realm;
        this.tabletLayout = UiUtils.isTablet(activity);
        initShareImageList();
        initEmojiPager();
        initStickerPager();
        initMoreActions();
        initGifTab();
        // Keyboard state changes: remember the keyboard height and resize the bottom container
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(StateItem.class)
                .filter(stateItem -> stateItem.getValue() == AccountUtils.getAccountId(getContext()))
                .debounce(80, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(stateItem -> {
                    // Only events whose value equals the current account id reach this point, and
                    // the 80 ms debounce keeps just the last of a quick burst.
                    imeRequested = stateItem.getFlag();
                    int height = AppPrefs.getKeyboardHeight(this.activity);
                    boolean sizeChanged;
                    // Phones compare heights after clamping, so two heights above the cap count as
                    // equal; with a cap of 1200, a stored 1300 and a new 1400 both become 1200 and
                    // sizeChanged is false.
                    if (tabletLayout) {
                        sizeChanged = stateItem.getCount() != height;
                    } else {
                        sizeChanged = clampBottomHeight(stateItem.getCount()) !=
                                clampBottomHeight(height);
                    }
                    // A new keyboard height is stored only while the keyboard is shown and it
                    // differs from the stored one.
                    if (imeRequested && stateItem.getCount() != height) {
                        AppPrefs.setKeyboardHeight(this.activity, stateItem.getCount());
                    }
                    if (imeRequested) {
                        // With the container already open at the same size, it is only re-sized
                        // when the GIF panel has it at just the emoji selection height; otherwise
                        // it is opened at keyboard height (or GIF height) and a non-empty media
                        // list is refreshed.
                        if (isBottomContainerShown() && !sizeChanged) {
                            if (isBottomContainerFull()) {
                                showBottomContainer(true);
                            }
                        } else {
                            showBottomContainer(isGifPanelShown());
                            if (shareImageAdapter != null) {
                                shareImageAdapter.refreshIfNotEmpty();
                            }
                        }
                    } else {
                        // When the keyboard goes away the container collapses only if no panel or
                        // picker tab is open; with GIF search open it shrinks to the emoji
                        // selection height instead of hiding.
                        if (!isShareImagePanelShown() && !isStickerPanelShown() &&
                                !isEmojiContainerShown() && !isMorePanelShown()) {
                            updateBottomContainer(isGifPanelShown());
                        }
                    }
                }));
        // Accepts events posted by this panel, or any event that does not ask for a reload; bursts
        // within 200 ms collapse into one.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(MediaUpdateEvent.class)
                .filter(mediaUpdateEvent -> mediaUpdateEvent.getData() == this ||
                        !mediaUpdateEvent.isReplaceData())
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(mediaUpdateEvent -> {
                    // A reload asks for storage write permission, which can show the system
                    // prompt; a plain refresh assumes permission and skips the request.
                    if (mediaUpdateEvent.isReplaceData()) {
                        return new com.tbruyelle.rxpermissions2.RxPermissions(this.activity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        return io.reactivex.Observable.just(true);
                    }
                })
                .onErrorResumeNext(io.reactivex.Observable.just(false))
                .doOnNext(granted -> setShareImageVisible(!granted))
                .flatMap(granted -> {
                    if (granted) {
                        return io.reactivex.Observable.just(true);
                    } else {
                        return io.reactivex.Observable.empty();
                    }
                })
                .doOnNext(granted -> MediaStoreObserverManager.getInstance()
                        .registerObservers(getContext()))
                .flatMap(granted -> MediaLoader.queryMedia(getContext(), 3)
                        .compose(RxDisposables.defaultSchedulerToMain())
                        .take(50)
                        .toList()
                        .toObservable()
                        .onErrorResumeNext(io.reactivex.Observable.empty())
                        .doOnNext(medias -> {
                            // The new list is applied first, then handed to ImageSelection's two
                            // prune calls, and the Send and Edit state is recomputed from the
                            // selection that remains.
                            setShareImageData(medias);
                            ImageSelection.getInstance().pruneSelected(medias);
                            ImageSelection.getInstance().pruneUpdates(medias);
                            updateSendState();
                        }))
                .subscribe());
        // Bursts of MediaStoreChangedEvent within 500 ms become one plain refresh. It carries no reload
        // flag, so it passes the filter above without a permission prompt.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(MediaStoreChangedEvent.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(mediaStoreChangedEvent ->
                        RxBus.getInstance().post(new MediaUpdateEvent(BottomActionPanel.this, false)))
                .subscribe());
    }

    /**
     * Removes every change listener from the recent-emoji query; safe before setup(), when the
     * query is still null.
     */
    private void clearMessages() {
        if (messages != null) {
            messages.removeAllChangeListeners();
        }
    }

    /**
     * Inserts at the selection start and puts the cursor just after the emoji; inserting a 2-char
     * emoji at index 1 of "ab" leaves the cursor at 3. Setting the whole text fires
     * inputTextChanged as a normal edit.
     */
    @Override
    public void onEmojiSelected(CharSequence emoji) {
        int start = etInput.getSelectionStart();
        StringBuilder text = new StringBuilder(etInput.getText().toString());
        text.insert(start, emoji);
        etInput.setText(text);
        etInput.setSelection(start + emoji.length());
        // Each insertion is written to Realm as a recent emoji click.
        RecentEmojiHelper.recordEmojiClick(realm, emoji);
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (listener != null) {
            listener.onStickerPicked(sticker);
        }
    }

    /**
     * Only the image button, and only when its panel was just opened, posts a reload event, which
     * leads to the permission prompt and a fresh media query.
     */
    private void onImageActionClicked(ImageView actionView) {
        boolean shouldLoad;
        shouldLoad = handleImageTab(actionView);
        if (shouldLoad && actionView.getId() == R.id.iv_image) {
            postShareImageEvent(true);
        }
    }

    /**
     * Besides toggling send, posts the current text to the bus together with this panel.
     */
    @OnTextChanged
    void inputTextChanged(CharSequence s) {
        setHasText(s.length() > 0);
        RxBus.getInstance().post(new ContentItem(this, s));
    }

    /**
     * Each keystroke posts a first-page search that replaces current results; the GIF subscription
     * debounces it by 500 ms, so only the last keystroke of a quick burst fetches.
     */
    @OnTextChanged
    void onGifSearchChanged(CharSequence s) {
        mIvGifSearchClear.setVisibility(!TextUtils.isEmpty(s) ? VISIBLE : INVISIBLE);
        RxBus.getInstance().post(new SearchGifEvent(this, s.toString(), 0, true));
    }

    /**
     * On finger up with the media, emoji or more panel open, pins the content height, closes that
     * panel, collapses the container on phones and restores the weight after 200 ms.
     */
    @OnTouch
    boolean inputTextTouched(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP &&
                (isShareImagePanelShown() || isEmojiPanelShown() || isMorePanelShown())) {
            lockActionHeight();
            if (isShareImagePanelShown()) {
                hideShareImagePanel();
            } else if (isEmojiPanelShown()) {
                hideEmojiPanel(true);
            } else {
                hideMorePanel();
            }
            if (!tabletLayout) {
                updateBottomContainer(false);
            }
            scheduleScrollRestore();
        }
        // Returning false leaves the touch unconsumed, so the input still gets it for the cursor
        // and the keyboard.
        return false;
    }

    /**
     * Forwards the send button view itself, so the listener can tell it apart from the throttled
     * action icons.
     */
    @OnClick(R.id.ib_send_text)
    void actionClicked(View actionView) {
        if (listener != null) {
            listener.onActionClicked(actionView);
        }
    }

    /**
     * Edit works only with exactly one selected item; zero or several show a toast. The count is
     * checked here, while updateSendState also disables the button for a single video.
     */
    @OnClick(R.id.tv_edit)
    void onEditBtnClick() {
        List<MediaBean> selectionData = ImageSelection.getInstance().getSelectedImages();
        if (selectionData.size() == 1) {
            if (listener != null) {
                listener.onMediaPicked(selectionData.get(0));
            }
        } else {
            ToastUtils.showToast(getContext(), "You must select just one image");
        }
    }

    /**
     * The icon and its label both toggle; the new state is the opposite of the icon's current
     * selected state.
     */
    @OnClick({R.id.iv_origin_image_check, R.id.tv_origin_image})
    void onOriginImageBtnClick() {
        originImageChecked = !mIvOriginImageCheck.isSelected();
        setActionTinted(mIvOriginImageCheck, originImageChecked);
    }

    /**
     * Videos are reported by their plain uri without the original flag; images by their display
     * uri with the flag. The selection is cleared only after every item is reported.
     */
    @OnClick(R.id.tv_send)
    void onSendImageBtnClick() {
        List<MediaBean> selectionData = ImageSelection.getInstance().getSelectedImages();
        // With nothing selected or no listener, nothing is sent and the selection is kept.
        if (!selectionData.isEmpty() && listener != null) {
            for (MediaBean bean : selectionData) {
                if (bean.isVideo()) {
                    listener.onUriPicked(bean.getUri());
                } else {
                    listener.onUriPickedWithOrigin(bean.getDisplayUri(), originImageChecked);
                }
            }
            ImageSelection.getInstance().clear();
        }
    }

    @OnClick(R.id.tv_set_album_permission)
    void onSetPermissionBtnClick() {
        Permissions.openAppSettings(getContext());
    }

    /**
     * Tab buttons pass force=false, so tapping the tab that is already selected does nothing.
     */
    @OnClick(R.id.tv_stickers)
    void onStickersBtnClick(View v) {
        toggleTab(v, false);
    }

    @OnClick(R.id.tv_gifs)
    void onGifsBtnClick(View v) {
        toggleTab(v, false);
    }

    @OnClick(R.id.tv_emoji)
    void onEmojiBtnClick(View v) {
        toggleTab(v, false);
    }

    /**
     * Removes the emoji before the cursor as a unit, trying a 4-char span, then a 2-char span, and
     * otherwise one char; a selected range is not removed as a whole because only the selection
     * start is used.
     */
    @OnClick(R.id.iv_emoji_delete)
    void onEmojiDeleteBtnClick() {
        String text = etInput.getText().toString();
        // Empty text or a cursor at the start leaves nothing to delete.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int index = etInput.getSelectionStart();
        if (index <= 0) {
            return;
        }
        // Delete a whole emoji (4 or 2 chars) before the cursor, otherwise one char
        if (text.length() >= 4 && index >= 4 &&
                EmojiUtils.isEmoji(text.substring(index - 4, index))) {
            etInput.getText().delete(index - 4, index);
            return;
        }
        if (text.length() >= 2 && index >= 2 &&
                EmojiUtils.isEmoji(text.substring(index - 2, index))) {
            etInput.getText().delete(index - 2, index);
            return;
        }
        etInput.getText().delete(index - 1, index);
    }

    @OnClick(R.id.iv_gif_search_clear)
    void onGifClearBtnClick() {
        mEtGifSearch.setText("");
    }

    /**
     * Propagates to the input and the five action icons; the send button and the panels' own
     * buttons keep their state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etInput.setEnabled(enabled);
        ivImage.setEnabled(enabled);
        ivCamera.setEnabled(enabled);
        mImVoice.setEnabled(enabled);
        ivEmoji.setEnabled(enabled);
        ivMore.setEnabled(enabled);
    }

    /**
     * Finds the changed item in the adapter by equality and copies its selection index and
     * thumbnail; items not in the list are ignored, but the send state is still recomputed.
     */
    @Override
    public void onImageChanged(MediaBean image) {
        if (shareImageAdapter != null) {
            List<MediaBean> shareImageList = shareImageAdapter.getData();
            int position = shareImageList.indexOf(image);
            if (position != -1) {
                shareImageList.get(position).setSelectionIndex(image.getSelectionIndex());
                shareImageList.get(position).setThumbUri(image.getThumbUri());
                // Adapter positions count the header spacer; with one header, data index 3 is
                // adapter position 4.
                shareImageAdapter.notifyItemChanged(position + shareImageAdapter.getHeaderLayoutCount());
            }
        }
        updateSendState();
    }

    /**
     * Edit is enabled only for one selected non-video; Send is enabled for one or more and shows
     * the count in its label, for example 3 selected gives R.string.Send_format with 3.
     */
    private void updateSendState() {
        List<MediaBean> selectionData = ImageSelection.getInstance().getSelectedImages();
        int selectionCount = selectionData.size();
        mTvEdit.setEnabled(selectionCount == 1 && !selectionData.get(0).isVideo());
        mTvSend.setEnabled(selectionCount > 0);
        if (selectionCount > 0) {
            mTvSend.setText(getContext().getString(
                    R.string.Send_format, selectionCount));
        } else {
            mTvSend.setText(R.string.Send);
        }
    }

    /**
     * Resets the selection numbers shown on the thumbnails and disables Send and Edit.
     */
    @Override
    public void onSelectionCleared() {
        if (shareImageAdapter != null) {
            shareImageAdapter.clearIndexes();
        }
        updateSendState();
    }

    /**
     * Handles back in order: media panel, emoji panel, more panel, then the keyboard; returns true
     * when one of them was closed so the caller skips its own back handling.
     */
    public boolean handleBackPressed() {
        if (isShareImagePanelShown()) {
            hideShareImagePanel();
            updateBottomContainer(false);
            return true;
        } else if (isEmojiPanelShown()) {
            hideEmojiPanel(false);
            updateBottomContainer(isGifPanelShown());
            return true;
        } else if (isMorePanelShown()) {
            hideMorePanel();
            updateBottomContainer(false);
            return true;
        } else if (isImeRequested()) {
            resetImeState();
            return true;
        }
        return false;
    }

    /**
     * Acts only when no panel or picker tab is open: hides the keyboard and collapses the
     * container, or keeps it at GIF height while GIF search is open.
     */
    public void hidePanels() {
        if (!isShareImagePanelShown() && !isStickerPanelShown() &&
                !isEmojiContainerShown() && !isMorePanelShown()) {
            resetImeState();
            updateBottomContainer(isGifPanelShown());
        }
    }

    /**
     * Called by the owner when done; it is not tied to detach, so the media-store observers stay
     * registered until it runs.
     */
    public void release() {
        clearMessages();
        MediaStoreObserverManager.getInstance().unregisterObservers(getContext());
    }

    /**
     * Recomputes the tablet flag, closes every panel and the keyboard and collapses the container.
     * The emoji and sticker adapters are dropped so the next open builds new ones with the new
     * tablet value.
     */
    public void onConfigChanged(Context context) {
        tabletLayout = UiUtils.isTablet(context);
        if (isShareImagePanelShown()) {
            hideShareImagePanel();
        }
        if (isEmojiPanelShown()) {
            hideEmojiPanel(false);
        }
        if (isMorePanelShown()) {
            hideMorePanel();
        }
        if (isImeRequested()) {
            resetImeState();
        }
        updateBottomContainer(false);
        clearEmojiKeyboard();
        clearStickerKeyboard();
    }

    /**
     * The remind label appears while a voice recording is in progress; the caller drives both its
     * visibility and its text.
     */
    public void setRemindVisible(boolean visible) {
        if (visible) {
            mTvRemind.setVisibility(VISIBLE);
        } else {
            mTvRemind.setVisibility(GONE);
        }
    }

    public void setRemindText(boolean isCancelRemind) {
        if (isCancelRemind) {
            mTvRemind.setText(R.string.im_record_voice_cancel_remind);
        } else {
            mTvRemind.setText(R.string.im_record_voice_send_remind);
        }
    }

    /**
     * The adapter is created only by setShareImageData, so this must not run before the first
     * media query has delivered a list.
     */
    public void addShareImage(MediaBean image) {
        shareImageAdapter.refreshImage(image);
    }

    /**
     * Keeps at most one of the stickers, GIFs and emoji tabs selected: the open one is closed and
     * deselected before the target opens. force=true reopens the target even if it is already
     * selected, as showPanelFor does with stickers.
     */
    private void toggleTab(View target, boolean force) {
        if (!force && isTabSelected(target)) {
            return;
        }
        if (mTvStickers.isSelected()) {
            hideStickerPanel();
            mTvStickers.setSelected(false);
        } else if (mTvGifs.isSelected()) {
            hideGifPanel(false);
            mTvGifs.setSelected(false);
        } else if (mTvEmoji.isSelected()) {
            hideEmojiContainer();
            mTvEmoji.setSelected(false);
        }
        if (target.getId() == mTvStickers.getId()) {
            showStickerPanel();
            mTvStickers.setSelected(true);
        } else if (target.getId() == mTvGifs.getId()) {
            showGifPanel();
            mTvGifs.setSelected(true);
        } else if (target.getId() == mTvEmoji.getId()) {
            showEmojiTab();
            mTvEmoji.setSelected(true);
        }
    }

    /**
     * Reports whether target is the tab currently marked selected; with no tab selected the answer
     * is false.
     */
    private boolean isTabSelected(View target) {
        if (mTvStickers.isSelected()) {
            return target.getId() == mTvStickers.getId();
        } else if (mTvGifs.isSelected()) {
            return target.getId() == mTvGifs.getId();
        } else if (mTvEmoji.isSelected()) {
            return target.getId() == mTvEmoji.getId();
        } else {
            return false;
        }
    }

    /**
     * The event carries this panel as its data, so the media subscription accepts it even when it
     * asks for a reload.
     */
    private void postShareImageEvent(boolean reloadData) {
        RxBus.getInstance().post(new MediaUpdateEvent(this, reloadData));
    }

    /**
     * The flag means permission is missing: it hides the thumbnail list and shows the settings
     * prompt, and false does the reverse.
     */
    private void setShareImageVisible(boolean noPermission) {
        mRclShareImage.setVisibility(noPermission ? GONE : VISIBLE);
        mNoPermission.setVisibility(noPermission ? VISIBLE : GONE);
    }

    /**
     * Toggles the panel of the given action icon; returns true when the panel gets shown.
     */
    private boolean handleImageTab(ImageView actionView) {
        boolean shareImagePanelShown = isShareImagePanelShown();
        boolean emojiPanelShown = isEmojiPanelShown();
        boolean morePanelShown = isMorePanelShown();
        // Nothing open and no keyboard: the panel opens directly, without pinning the content
        // height.
        if (!shareImagePanelShown && !emojiPanelShown && !morePanelShown && !isImeRequested()) {
            showPanelFor(actionView.getId());
            return true;
        }
        // Otherwise the content height is pinned first so the swap between keyboard and panel does
        // not resize the chat above.
        lockActionHeight();
        boolean shown;
        if (actionView.getId() == R.id.iv_image) {
            shown = isShareImagePanelShown();
        } else if (actionView.getId() == R.id.iv_emoji) {
            shown = isEmojiPanelShown();
        } else {
            shown = isMorePanelShown();
        }
        // Tapping the icon of the open panel returns to the keyboard; on phones the container then
        // collapses, or shrinks to GIF height.
        if (shown) {
            focusInput();
            hidePanelFor(actionView.getId());
            if (!tabletLayout) {
                updateBottomContainer(isGifPanelShown());
            }
        } else {
            // Only one branch of this chain runs: the first other open panel is closed, or else
            // the keyboard is dropped, before the requested panel opens. With emoji open and image
            // tapped, the emoji panel closes and the media panel opens, returning true.
            if (actionView.getId() != R.id.iv_image && isShareImagePanelShown()) {
                hideShareImagePanel();
            } else if (actionView.getId() != R.id.iv_emoji && isEmojiPanelShown()) {
                hideEmojiPanel(false);
            } else if (actionView.getId() != R.id.iv_more && isMorePanelShown()) {
                hideMorePanel();
            } else if (isImeRequested()) {
                resetImeState();
            }
            showPanelFor(actionView.getId());
        }
        // The weight comes back 200 ms later, after the layout has settled with the pinned height.
        scheduleScrollRestore();
        return !shown;
    }

    /**
     * Opens the container at the stored keyboard height. For GIF search (showEmoji true) tablets
     * add the emoji selection height while phones use that height alone. The listener is told the
     * panel is visible.
     */
    private void showBottomContainer(boolean showEmoji) {
        int keyboardHeight = AppPrefs.getKeyboardHeight(getContext());
        if (showEmoji) {
            if (tabletLayout) {
                keyboardHeight += mEmojiSelection.getHeight();
            } else {
                keyboardHeight = mEmojiSelection.getHeight();
            }
        }
        if (tabletLayout) {
            mBottomContainer.getLayoutParams().height = keyboardHeight;
        } else {
            // Phones cap the height at screen height minus 186 dp minus the status bar; with a
            // 2000 px screen, 558 px for 186 dp and a 75 px status bar the cap is 1367, so a
            // stored 1500 becomes 1367.
            int maxKeyboardHeight = UiUtils.getScreenHeight(getContext()) -
                    DensityUtils.dpToPx(getContext(), 186.0F) - StatusBarUtils.getStatusBarHeight((Context) activity);
            if (keyboardHeight > maxKeyboardHeight) {
                mBottomContainer.getLayoutParams().height = maxKeyboardHeight;
            } else {
                mBottomContainer.getLayoutParams().height = keyboardHeight;
            }
        }
        mBottomContainer.setVisibility(View.VISIBLE);
        mBottomContainer.requestLayout();
        if (listener != null) {
            listener.onPanelVisibilityChanged(true);
        }
    }

    /**
     * With GIF search open the container stays visible at the emoji selection height; otherwise it
     * is hidden. The listener is told false in both cases.
     */
    private void updateBottomContainer(boolean isGifPanelShown) {
        if (isGifPanelShown) {
            mBottomContainer.getLayoutParams().height = mEmojiSelection.getHeight();
        } else {
            mBottomContainer.setVisibility(View.GONE);
        }
        mBottomContainer.requestLayout();
        if (listener != null) {
            listener.onPanelVisibilityChanged(false);
        }
    }

    /**
     * Visibility alone decides; a container shrunk to GIF height still counts as shown.
     */
    private boolean isBottomContainerShown() {
        return mBottomContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies the same phone cap as showBottomContainer so heights can be compared as they would
     * be laid out; it needs activity, so it only works after setup().
     */
    private int clampBottomHeight(int bottomHeight) {
        int maxKeyboardHeight = UiUtils.getScreenHeight(getContext()) - DensityUtils.dpToPx(getContext(), 186.0F)
                - StatusBarUtils.getStatusBarHeight((Context) activity);
        if (bottomHeight > maxKeyboardHeight) {
            bottomHeight = maxKeyboardHeight;
        }
        return bottomHeight;
    }

    /**
     * Opening the emoji panel also forces the stickers tab open, so the picker always starts on
     * stickers.
     */
    private void showPanelFor(int viewId) {
        if (viewId == R.id.iv_image) {
            showShareImagePanel();
        } else if (viewId == R.id.iv_emoji) {
            showEmojiPanel();
            toggleTab(mTvStickers, true);
        } else if (viewId == R.id.iv_more) {
            showMorePanel();
        }
    }

    /**
     * Only the emoji case takes an argument: true lets a closing GIF tab bring the keyboard back.
     */
    private void hidePanelFor(int viewId) {
        if (viewId == R.id.iv_image) {
            hideShareImagePanel();
        } else if (viewId == R.id.iv_emoji) {
            hideEmojiPanel(true);
        } else if (viewId == R.id.iv_more) {
            hideMorePanel();
        }
    }

    /**
     * The container is opened before the panel inside it becomes visible.
     */
    private void showShareImagePanel() {
        showBottomContainer(false);
        mShareImage.setVisibility(View.VISIBLE);
        setActionTinted(ivImage, true);
    }

    private void hideShareImagePanel() {
        mShareImage.setVisibility(View.GONE);
        setActionTinted(ivImage, false);
    }

    private boolean isShareImagePanelShown() {
        return mShareImage.getVisibility() == View.VISIBLE;
    }

    /**
     * Focuses the input if needed and moves the cursor to the end, so emoji taps insert at the end
     * of existing text.
     */
    private void showEmojiPanel() {
        mEmojiSelection.setVisibility(View.VISIBLE);
        showBottomContainer(false);
        setActionTinted(ivEmoji, true);
        if (!etInput.hasFocus()) {
            etInput.requestFocus();
            String text = etInput.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                etInput.setSelection(text.length());
            }
        }
    }

    /**
     * Closes whichever tab content is open. The tab selected flags are left as they are; the
     * forced toggle in showPanelFor sets them again on the next open.
     */
    private void hideEmojiPanel(boolean showKeyboard) {
        mEmojiSelection.setVisibility(View.GONE);
        setActionTinted(ivEmoji, false);
        if (isStickerPanelShown()) {
            hideStickerPanel();
        } else if (isGifPanelShown()) {
            hideGifPanel(showKeyboard);
        } else if (isEmojiContainerShown()) {
            hideEmojiContainer();
        }
    }

    private boolean isEmojiPanelShown() {
        return mEmojiSelection.getVisibility() == View.VISIBLE;
    }

    /**
     * The sticker adapter is built on first show and kept until onConfigChanged drops it.
     */
    private void showStickerPanel() {
        initStickerKeyboard();
        mStickerContainer.setVisibility(VISIBLE);
    }

    private void hideStickerPanel() {
        mStickerContainer.setVisibility(GONE);
    }

    private boolean isStickerPanelShown() {
        return mStickerContainer.getVisibility() == VISIBLE;
    }

    /**
     * Replaces the input row with the GIF search row, moves focus and the keyboard to the search
     * field and sizes the container for GIF search. It then subscribes to this panel's search
     * events under gifSearchKey and posts an empty first-page search.
     */
    private void showGifPanel() {
        mGifSearchContainer.setVisibility(View.VISIBLE);
        mSendContent.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        etInput.clearFocus();
        mEtGifSearch.requestFocus();
        KeyboardUtils.showKeyboardDelayed(mEtGifSearch);
        showBottomContainer(true);
        mOperationContainer.setVisibility(View.GONE);
        mGifsContainer.setVisibility(View.VISIBLE);
        RxDisposables.addDisposable(gifSearchKey, RxBus.getInstance()
                .observeType(SearchGifEvent.class)
                .filter(searchGifEvent -> searchGifEvent.getData() == this)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(searchGifEvent -> {
                    // A replacing search empties the adapter before the new results arrive; a
                    // load-more event keeps what is already shown.
                    if (searchGifEvent.isReplaceData()) {
                        gifAdapter.reset();
                    }
                    setGifNotFound(false);
                })
                .switchMap(this::fetchGifs)
                .doOnNext(gifBeans -> {
                    gifAdapter.addData(gifBeans);
                    if (gifAdapter.isLoading()) {
                        gifAdapter.loadMoreComplete();
                    }
                    if (gifAdapter.getData().isEmpty()) {
                        setGifNotFound(true);
                    }
                    // A non-empty page under 20 items is taken as the last page; 12 results, for
                    // example, turn load-more off. An empty list with an empty adapter shows the
                    // not-found text instead.
                    if (!gifBeans.isEmpty() && gifBeans.size() < 20) {
                        gifAdapter.setEnableLoadMore(false);
                    }
                })
                .doOnSubscribe(disposable -> initGifAdapter())
                .doOnTerminate(() -> gifAdapter.reset())
                .doOnDispose(() -> gifAdapter.reset())
                .subscribe(gifBeans -> {
                }, throwable -> {
                    Logger.error("BottomActionPanel",
                            "get Gif fail" + throwable);
                }));
        RxBus.getInstance().post(new SearchGifEvent(this, "", 0, true));
    }

    /**
     * Disposing the subscription resets the GIF adapter through doOnDispose. The later search-text
     * clear still posts a SearchGifEvent, but no GIF subscription is active to take it.
     */
    private void hideGifPanel(boolean showKeyboard) {
        RxDisposables.disposeAll(gifSearchKey);
        mGifSearchContainer.setVisibility(View.GONE);
        mSendContent.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mEtGifSearch.clearFocus();
        mEtGifSearch.post(() -> mEtGifSearch.setText(""));
        etInput.requestFocus();
        // true brings the keyboard back for the main input; false hides it.
        if (showKeyboard) {
            KeyboardUtils.showKeyboardDelayed(etInput);
        } else {
            KeyboardUtils.hideKeyboard(getContext());
        }
        // The container is reopened at keyboard height, not collapsed; callers collapse it
        // afterwards when needed.
        showBottomContainer(false);
        mOperationContainer.setVisibility(View.VISIBLE);
        // The GIF list is hidden on the next loop pass rather than at once.
        mGifsContainer.post(() -> mGifsContainer.setVisibility(View.GONE));
    }

    private boolean isGifPanelShown() {
        return mGifSearchContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * True only when GIF search is open and the container is exactly the emoji selection height,
     * meaning it was shrunk rather than opened at keyboard height.
     */
    private boolean isBottomContainerFull() {
        return isGifPanelShown() && mBottomContainer.getHeight() == mEmojiSelection.getHeight();
    }

    /**
     * A non-empty keyword searches and an empty one loads the default list, both at the event's
     * page. Errors become an empty list, so a failed fetch shows as no results instead of ending
     * the search subscription.
     */
    private io.reactivex.Observable<List<GifData>> fetchGifs(SearchGifEvent event) {
        if (!TextUtils.isEmpty(event.getKeyword())) {
            return App.getInstanceFrom(getContext()).getGifComponent()
                    .searchGifs(event.getKeyword(), event.getPage()).onErrorResumeNext(io.reactivex.Observable.just(com.google.common.collect.Lists.newArrayList()));
        } else {
            return App.getInstanceFrom(getContext()).getGifComponent()
                    .loadGifs(event.getPage()).onErrorResumeNext(io.reactivex.Observable.just(com.google.common.collect.Lists.newArrayList()));
        }
    }

    /**
     * The emoji adapter is built on first show and kept until onConfigChanged drops it.
     */
    private void showEmojiTab() {
        initEmojiKeyboard();
        mEmojiContainer.setVisibility(VISIBLE);
    }

    /**
     * Calls refresh(true) on the emoji adapter when one exists.
     */
    private void hideEmojiContainer() {
        mEmojiContainer.setVisibility(GONE);
        if (emojiKeyboard != null) {
            emojiKeyboard.refresh(true);
        }
    }

    private boolean isEmojiContainerShown() {
        return mEmojiContainer.getVisibility() == VISIBLE;
    }

    private void showMorePanel() {
        showBottomContainer(false);
        rclImMore.setVisibility(View.VISIBLE);
        setActionTinted(ivMore, true);
    }

    private void hideMorePanel() {
        rclImMore.setVisibility(View.GONE);
        setActionTinted(ivMore, false);
    }

    private boolean isMorePanelShown() {
        return rclImMore.getVisibility() == View.VISIBLE;
    }

    // Pins the content view to its current height while panels switch
    private void lockActionHeight() {
        // Setting weight to 0 with the current pixel height stops the parent LinearLayout from
        // giving the content view the space freed or taken by the panel.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activityView.getLayoutParams();
        params.height = activityView.getHeight();
        params.weight = 0.0F;
        activityView.setLayoutParams(params);
    }

    /**
     * Posted on the input's queue, so it runs only while the input is attached.
     */
    private void scheduleScrollRestore() {
        etInput.postDelayed(this::restoreActionWeight, 200);
    }

    /**
     * Only the weight is set back to 1; the pinned pixel height stays in the params.
     */
    private void restoreActionWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activityView.getLayoutParams();
        params.weight = 1.0f;
        activityView.setLayoutParams(params);
    }

    /**
     * The keyboard is shown with a delay after the focus request.
     */
    private void focusInput() {
        etInput.requestFocus();
        KeyboardUtils.showKeyboardDelayed(etInput);
    }

    private void resetImeState() {
        imeRequested = false;
        KeyboardUtils.hideKeyboard(getContext());
    }

    private boolean isImeRequested() {
        return imeRequested;
    }

    /**
     * Builds the horizontal thumbnail list; the adapter is added later by setShareImageData.
     * Change animations are off so selection updates through notifyItemChanged rebind without one.
     */
    private void initShareImageList() {
        mTvEdit.setEnabled(false);
        mTvSend.setEnabled(false);
        ViewUtils.applyStyle(mTvSend);
        mTvSettings.setTextColor(ThemeDrawables.getThemeColor(getContext()));
        androidx.core.view.ViewCompat.setBackground(mTvSettings, ThemeDrawables.createDefaultButtonBackground(getContext()));
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        mRclShareImage.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.DefaultItemAnimator itemAnimator =
                new androidx.recyclerview.widget.DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRclShareImage.setItemAnimator(itemAnimator);
        mRclShareImage.addItemDecoration(new GridSpacingItemDecoration(getContext()));
    }

    /**
     * The first call builds the adapter with a spacer header and an empty view; later calls only
     * replace the data. The header is why adapter positions are offset by getHeaderLayoutCount.
     */
    private void setShareImageData(List<MediaBean> data) {
        if (shareImageAdapter == null) {
            shareImageAdapter = new ImShareImageAdapter(data);
            shareImageAdapter.addHeaderView(View.inflate(getContext(),
                    R.layout.row_item_space, null), -1, LinearLayout.HORIZONTAL);
            shareImageAdapter.setEmptyView(View.inflate(getContext(),
                    R.layout.layout_empty_im_share_image_list, null));
            shareImageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // A thumbnail tap builds ViewInfo entries for the visible thumbnails and passes
                // the index of the first entry whose id equals the tapped item's type (or -1), the
                // full list and the tapped position.
                if (view.getId() == R.id.iv_image) {
                    if (listener != null) {
                        List<Integer> mediaTypes = com.google.common.collect.Lists.newArrayList();
                        List<MediaPreviewActivity.ViewInfo> visibleMedias = getVisibleMedias();
                        for (MediaPreviewActivity.ViewInfo info : visibleMedias) {
                            mediaTypes.add(info.getId());
                        }
                        //noinspection unchecked
                        List<MediaBean> mediaBeans = adapter.getData();
                        listener.onPreviewRequested(visibleMedias, mediaTypes.indexOf(
                                mediaBeans.get(position).getType()), mediaBeans, position);
                    }
                } else if (view.getId() == R.id.rl_index_btn) {
                    // Toggling the number button fails when the limit is reached; the dialog then
                    // shows the limit read from R.integer.max_send_image_or_video.
                    boolean success = shareImageAdapter.toggleSelect(position);
                    if (!success) {
                        BasicConfirmDialogFragment.show(activity,
                                BasicConfirmDialogFragment.createArguments(getContext().getString(
                                        R.string.Max_send_images_or_videos_format,
                                        getResources().getInteger(R.integer.max_send_image_or_video)),
                                        null,
                                        getContext().getString(R.string.OK),
                                        null, false, true), null);
                    }
                }
            });
            mRclShareImage.setAdapter(shareImageAdapter);
        } else {
            shareImageAdapter.setNewData(data);
        }
    }

    /**
     * Converts visible adapter positions to data indices by subtracting the header count, and a
     * first visible position of 0 (the header) maps to data 0. With one header, visible positions
     * 0..4 give data 0..3 and positions 3..7 give data 2..6.
     */
    private List<MediaPreviewActivity.ViewInfo> getVisibleMedias() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) mRclShareImage.getLayoutManager());
        int offset = shareImageAdapter.getHeaderLayoutCount();
        int startPos = layoutManager.findFirstVisibleItemPosition() == 0 ? 0 : layoutManager.findFirstVisibleItemPosition() - offset;
        int endPos = layoutManager.findLastVisibleItemPosition() - offset;
        List<MediaPreviewActivity.ViewInfo> result = com.google.common.collect.Lists.newArrayList();
        for (int i = startPos; i < endPos+1; ++i) {
            MediaBean bean = shareImageAdapter.getItem(i);
            // Each visible item's view is found by adding the offset back, so the list must be
            // laid out when this runs.
            result.add(new MediaPreviewActivity.ViewInfo(bean.getType(), layoutManager.findViewByPosition(i + offset)
                    .findViewById(R.id.iv_image)));
        }
        return result;
    }

    /**
     * Keeps the emoji pages and the indicator row in step both ways, and passes page and drag
     * state to the emoji adapter once it exists.
     */
    private void initEmojiPager() {
        mVpEmoji.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                emojiIndicatorAdapter.setSelectedPosition(position);
                if (emojiKeyboard != null) {
                    emojiKeyboard.setScrollState(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (emojiKeyboard != null) {
                    emojiKeyboard.setDragState(state);
                }
            }
        });
        androidx.recyclerview.widget.DefaultItemAnimator itemAnimator =
                new androidx.recyclerview.widget.DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRclEmojiIndicator.setItemAnimator(itemAnimator);
        emojiIndicatorAdapter = new EmojiIndicatorAdapter(EmojiKeyboard.getIndicatorItems());
        emojiIndicatorAdapter.setOnItemClickListener((adapter, view, position) -> {
            emojiIndicatorAdapter.setSelectedPosition(position);
            mVpEmoji.setCurrentItem(position, false);
        });
        emojiIndicatorAdapter.bindToRecyclerView(mRclEmojiIndicator);

        ViewUtils.tint(mIvEmojiDelete, ThemeDrawables.getThemeColor(getContext()));

        // Any change to the recent-emoji query pushes the current recents into the emoji adapter,
        // if it has been built.
        messages = RecentEmojiHelper.queryRecentEmojis(realm);
        messages.addChangeListener(results -> {
            if (emojiKeyboard != null) {
                emojiKeyboard.setRecentEmojis(RecentEmojiHelper.getRecentEmojiList(realm));
            }
        });
    }

    /**
     * Built once; it opens on page 0 when recent emojis exist and otherwise on page 1.
     */
    private void initEmojiKeyboard() {
        if (emojiKeyboard != null) {
            return;
        }
        emojiKeyboard = new EmojiPagerAdapter(getContext(),
                this, UiUtils.isTablet(getContext()));
        mVpEmoji.setAdapter(emojiKeyboard);
        if (emojiKeyboard.hasRecentEmojis()) {
            emojiIndicatorAdapter.setSelectedPosition(0);
            mVpEmoji.setCurrentItem(0, false);
        } else {
            emojiIndicatorAdapter.setSelectedPosition(1);
            mVpEmoji.setCurrentItem(1, false);
        }
    }

    /**
     * Keeps the sticker pages and the indicator row in step both ways; the pager adapter itself is
     * set later by initStickerKeyboard.
     */
    private void initStickerPager() {
        mVpSticker.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stickerIndicatorAdapter.setSelectedPosition(position);
            }
        });
        androidx.recyclerview.widget.DefaultItemAnimator itemAnimator =
                new androidx.recyclerview.widget.DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mRclStickerIndicator.setItemAnimator(itemAnimator);
        stickerIndicatorAdapter = new StickerIndicatorAdapter(StickerHelper.buildIndicatorItems(getContext()));
        stickerIndicatorAdapter.setOnItemClickListener((adapter, view, position) -> {
            stickerIndicatorAdapter.setSelectedPosition(position);
            mVpSticker.setCurrentItem(position, false);
        });
        stickerIndicatorAdapter.bindToRecyclerView(mRclStickerIndicator);
    }

    /**
     * Built once and always opens on page 0.
     */
    private void initStickerKeyboard() {
        if (stickerKeyboard != null) {
            return;
        }
        stickerKeyboard = new StickerPagerAdapter(getContext(),
                this, UiUtils.isTablet(getContext()));
        mVpSticker.setAdapter(stickerKeyboard);
        stickerIndicatorAdapter.setSelectedPosition(0);
        mVpSticker.setCurrentItem(0, false);
    }

    /**
     * Built once and reused; it is not reset here, since the search subscription resets it.
     */
    private void initGifAdapter() {
        if (gifAdapter == null) {
            gifAdapter = new ImGifAdapter(null);
            gifAdapter.setEmptyView(View.inflate(getContext(),
                    R.layout.layout_empty_im_gif_list, null));
            // Loading and failure both use the same view id, and 0 is returned as the load-end id.
            gifAdapter.setLoadMoreView(new LoadMoreView() {
                @Override
                public int getLayoutId() {
                    return R.layout.layout_gif_load_more;
                }

                @Override
                protected int getLoadingViewId() {
                    return R.id.empty_view;
                }

                @Override
                protected int getLoadFailViewId() {
                    return R.id.empty_view;
                }

                @Override
                protected int getLoadEndViewId() {
                    return 0;
                }
            });
            gifAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The bounds check ignores taps at positions past the data, such as the load-more
                // footer.
                if (listener != null && position < adapter.getData().size()) {
                    listener.onGifPicked(((GifData) adapter.getData().get(position)));
                }
            });
            // Load-more posts a non-replacing search with the current search text, using the count
            // of loaded pages as the page number.
            gifAdapter.setOnLoadMoreListener(() -> {
                RxBus.getInstance().post(new SearchGifEvent(BottomActionPanel.this,
                        mEtGifSearch.getText().toString(), gifAdapter.getLoadedPages(), false));
            }, mRclGifs);
            FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(getContext(),
                    RecyclerView.HORIZONTAL, false);
            mRclGifs.setLayoutManager(layoutManager);
            androidx.recyclerview.widget.DefaultItemAnimator itemAnimator =
                    new androidx.recyclerview.widget.DefaultItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            mRclGifs.setItemAnimator(itemAnimator);
            mRclGifs.setAdapter(gifAdapter);
        }
    }

    /**
     * Shows either the GIF list or the not-found text.
     */
    private void setGifNotFound(boolean notFound) {
        mRclGifs.setVisibility(notFound ? GONE : VISIBLE);
        mTvGifNotFound.setVisibility(notFound ? VISIBLE : GONE);
    }

    /**
     * Drops only the reference; the pager keeps the old adapter until initEmojiKeyboard sets a new
     * one.
     */
    private void clearEmojiKeyboard() {
        emojiKeyboard = null;
    }

    private void clearStickerKeyboard() {
        stickerKeyboard = null;
    }

    /**
     * Builds the "more" grid, four columns wide. Location is offered in paid mode or when
     * PlayServicesChecker reports result code 0, contact card is always offered, and the scheduled
     * conference is left out in kids mode.
     */
    private void initMoreActions() {
        List<ImMoreBean> imMoreList = com.google.common.collect.Lists.newArrayList();
        if (App.isPaidMode() || PlayServicesChecker.getInstance(getContext()).getResultCode() == 0) {
            imMoreList.add(new ImMoreBean("location", getContext().getString(R.string.location)));
        }
        imMoreList.add(new ImMoreBean("name_card", getContext().getString(R.string.Contact_card)));
        if (!App.isKidsMode()) {
            imMoreList.add(new ImMoreBean("conf_scheduled", getContext().getString(R.string.conf_scheduled)));
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        rclImMore.setLayoutManager(layoutManager);
        ImMoreInfoAdapter imMoIfoAdapter = new ImMoreInfoAdapter(imMoreList,
                R.layout.layout_im_bottom_more);
        // A tap reports the item's type string through onTextPicked.
        imMoIfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            ImMoreBean item = (ImMoreBean) adapter.getItem(position);
            if (item != null) {
                if (listener != null) {
                    listener.onTextPicked(item.getMoreType());
                }
            }
        });
        rclImMore.setAdapter(imMoIfoAdapter);

    }

    /**
     * The GIF tab is hidden in kids mode, so toggleTab can only reach stickers and emoji then.
     */
    private void initGifTab() {
        mTvGifs.setVisibility(App.isKidsMode() ? GONE : VISIBLE);
        mIvGifSearchClear.setImageDrawable(DrawableUtils.tintDrawableCopy(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(),
                R.drawable.ic_close_dark), androidx.core.content.ContextCompat.getColor(getContext(),
                R.color.text_color_secondary)));
    }

    /**
     * Callbacks to the host screen; every call in this class checks that a listener is set first.
     */
    public interface ActionListener {
        void onUriPicked(Uri uri);
        void onUriPickedWithOrigin(Uri uri, boolean withOrigin);
        void onMediaPicked(MediaBean media);
        void onGifPicked(GifData gifData);
        void onStickerPicked(Sticker sticker);
        void onTextPicked(String payload);
        /**
         * index is looked up among the visible entries while originIndex is the tapped position in
         * data.
         */
        void onPreviewRequested(List<MediaPreviewActivity.ViewInfo> views, int index,
                                List<MediaBean> data, int originIndex);
        /**
         * true when the container opens at keyboard or GIF height, false when it collapses or
         * shrinks to GIF height.
         */
        void onPanelVisibilityChanged(boolean visible);
        void onActionClicked(View v);
    }
}
