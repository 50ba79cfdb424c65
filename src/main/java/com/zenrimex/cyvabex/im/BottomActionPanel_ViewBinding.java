/*
 * Connects a BottomActionPanel to views under a source view with Butterknife: the constructor
 * finds each required view by id, stores it in a field of the panel, and attaches click, touch and
 * text listeners that forward to the panel's handler methods. The views that got listeners, and
 * both text watchers, are also kept here so unbind can detach exactly those listeners. unbind
 * clears the panel's fields and these listeners and may run only once, after the constructor has
 * finished.
 */
package com.zenrimex.cyvabex.im;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvabex.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BottomActionPanel_ViewBinding implements Unbinder {
  /**
   * Panel being bound; null after unbind, which is how a second unbind call is detected.
   */
  private BottomActionPanel target;

  /**
   * This and the other View fields below hold views that got a listener, only so unbind can remove
   * it.
   */
  private View sendButton;

  private View inputEditText;

  /**
   * Held so unbind can pass the same watcher instance to removeTextChangedListener; a new instance
   * would not match.
   */
  private TextWatcher inputWatcher;

  private View editButton;

  /**
   * The check icon and its label are stored separately because each has its own click listener to
   * remove.
   */
  private View originImageCheck;

  private View originImageText;

  private View sendImageButton;

  private View setPermissionButton;

  private View stickersButton;

  private View gifsButton;

  private View emojiButton;

  private View gifSearchEdit;

  /**
   * Same role as inputWatcher, for the GIF search field.
   */
  private TextWatcher gifSearchWatcher;

  private View gifSearchClear;

  private View emojiDelete;

  /**
   * findRequiredView and findRequiredViewAsType throw IllegalStateException, quoting the field and
   * method text, when an id is absent, and castView throws when a view has the wrong class, so a
   * layout missing any of these ids cannot be bound.
   */
  @SuppressLint("ClickableViewAccessibility")
  public BottomActionPanel_ViewBinding(BottomActionPanel target, View source) {
    this.target = target;

    target.mBottomPanelContainer = Utils.findRequiredViewAsType(source, R.id.ll_bottom_panel_container, "field 'mBottomPanelContainer'", ViewGroup.class);
    View view;
    // The local view is reused for each view that gets a listener: found once, cast into the panel
    // field, remembered in this object, then given its listener.
    view = Utils.findRequiredView(source, R.id.ib_send_text, "field 'ivSend' and method 'actionClicked'");
    target.ivSend = Utils.castView(view, R.id.ib_send_text, "field 'ivSend'", ImageView.class);
    sendButton = view;
    // After a click, DebouncingOnClickListener drops further debounced clicks until a reset it
    // posts to the main thread has run, then calls doClick, which forwards the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClicked(p0);
      }
    });
    // The description names one field and two methods because this view gets both a text watcher
    // and a touch listener.
    view = Utils.findRequiredView(source, R.id.et_input, "field 'etInput', method 'inputTextChanged', and method 'inputTextTouched'");
    target.etInput = Utils.castView(view, R.id.et_input, "field 'etInput'", EditText.class);
    inputEditText = view;
    // Only onTextChanged forwards, passing the whole current text; the position arguments and the
    // other two callbacks are ignored.
    inputWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.inputTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(inputWatcher);
    // The result of inputTextTouched decides consumption: true stops the EditText's own touch
    // handling, such as focus and cursor placement, and false lets it run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return target.inputTextTouched(motionEvent);
      }
    });
    // Views without handlers are only looked up and typed; unbind just nulls their panel fields,
    // so nothing is kept here.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.ivCamera = Utils.findRequiredViewAsType(source, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
    target.mImVoice = Utils.findRequiredViewAsType(source, R.id.iv_im_voice, "field 'mImVoice'", ImageView.class);
    target.ivEmoji = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'ivEmoji'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
    target.mTvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'mTvRemind'", TextView.class);
    target.mSendContent = Utils.findRequiredViewAsType(source, R.id.rl_send_content, "field 'mSendContent'", ViewGroup.class);
    // mDivider is bound as a plain View, so no type check is made and any view class is accepted.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", ViewGroup.class);
    target.rclImMore = Utils.findRequiredViewAsType(source, R.id.rcl_im_more, "field 'rclImMore'", RecyclerView.class);
    target.mOperationContainer = Utils.findRequiredViewAsType(source, R.id.ll_im_botton_panel, "field 'mOperationContainer'", ViewGroup.class);
    target.mShareImage = Utils.findRequiredViewAsType(source, R.id.ll_share_image, "field 'mShareImage'", ViewGroup.class);
    target.mRclShareImage = Utils.findRequiredViewAsType(source, R.id.rcl_share_image, "field 'mRclShareImage'", RecyclerView.class);
    target.mNoPermission = Utils.findRequiredViewAsType(source, R.id.ll_no_permission, "field 'mNoPermission'", ViewGroup.class);
    target.mTvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'mTvAlbum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'mTvEdit' and method 'onEditBtnClick'");
    target.mTvEdit = Utils.castView(view, R.id.tv_edit, "field 'mTvEdit'", TextView.class);
    editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditBtnClick();
      }
    });
    // The check icon and the label next to it both call onOriginImageBtnClick, so a tap on either
    // triggers the same action.
    view = Utils.findRequiredView(source, R.id.iv_origin_image_check, "field 'mIvOriginImageCheck' and method 'onOriginImageBtnClick'");
    target.mIvOriginImageCheck = Utils.castView(view, R.id.iv_origin_image_check, "field 'mIvOriginImageCheck'", ImageView.class);
    originImageCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOriginImageBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_origin_image, "field 'mTvOriginImage' and method 'onOriginImageBtnClick'");
    target.mTvOriginImage = Utils.castView(view, R.id.tv_origin_image, "field 'mTvOriginImage'", TextView.class);
    originImageText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOriginImageBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'mTvSend' and method 'onSendImageBtnClick'");
    target.mTvSend = Utils.castView(view, R.id.tv_send, "field 'mTvSend'", TextView.class);
    sendImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendImageBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set_album_permission, "field 'mTvSettings' and method 'onSetPermissionBtnClick'");
    target.mTvSettings = Utils.castView(view, R.id.tv_set_album_permission, "field 'mTvSettings'", TextView.class);
    setPermissionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetPermissionBtnClick();
      }
    });
    target.mEmojiSelection = Utils.findRequiredViewAsType(source, R.id.ll_emoji_selection, "field 'mEmojiSelection'", ViewGroup.class);
    // The sticker, GIF and emoji tabs pass the clicked view to their handlers, unlike the edit,
    // send and permission buttons, whose handlers take no arguments.
    view = Utils.findRequiredView(source, R.id.tv_stickers, "field 'mTvStickers' and method 'onStickersBtnClick'");
    target.mTvStickers = Utils.castView(view, R.id.tv_stickers, "field 'mTvStickers'", TextView.class);
    stickersButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStickersBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gifs, "field 'mTvGifs' and method 'onGifsBtnClick'");
    target.mTvGifs = Utils.castView(view, R.id.tv_gifs, "field 'mTvGifs'", TextView.class);
    gifsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGifsBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_emoji, "field 'mTvEmoji' and method 'onEmojiBtnClick'");
    target.mTvEmoji = Utils.castView(view, R.id.tv_emoji, "field 'mTvEmoji'", TextView.class);
    emojiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmojiBtnClick(p0);
      }
    });
    // The sticker, GIF and emoji containers, pagers and indicator lists are plain lookups with no
    // listeners.
    target.mStickerContainer = Utils.findRequiredViewAsType(source, R.id.rl_sticker_container, "field 'mStickerContainer'", ViewGroup.class);
    target.mVpSticker = Utils.findRequiredViewAsType(source, R.id.vp_sticker, "field 'mVpSticker'", ViewPager.class);
    target.mRclStickerIndicator = Utils.findRequiredViewAsType(source, R.id.rcl_sticker_indicator, "field 'mRclStickerIndicator'", RecyclerView.class);
    target.mGifsContainer = Utils.findRequiredViewAsType(source, R.id.rl_gifs_container, "field 'mGifsContainer'", ViewGroup.class);
    target.mRclGifs = Utils.findRequiredViewAsType(source, R.id.rcl_gifs, "field 'mRclGifs'", RecyclerView.class);
    target.mTvGifNotFound = Utils.findRequiredViewAsType(source, R.id.tv_gif_not_found, "field 'mTvGifNotFound'", TextView.class);
    target.mGifSearchContainer = Utils.findRequiredViewAsType(source, R.id.ll_gif_search, "field 'mGifSearchContainer'", ViewGroup.class);
    // Same pattern as etInput but with no touch listener: only onTextChanged forwards, to
    // onGifSearchChanged.
    view = Utils.findRequiredView(source, R.id.et_gif_search, "field 'mEtGifSearch' and method 'onGifSearchChanged'");
    target.mEtGifSearch = Utils.castView(view, R.id.et_gif_search, "field 'mEtGifSearch'", EditText.class);
    gifSearchEdit = view;
    gifSearchWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onGifSearchChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(gifSearchWatcher);
    view = Utils.findRequiredView(source, R.id.iv_gif_search_clear, "field 'mIvGifSearchClear' and method 'onGifClearBtnClick'");
    target.mIvGifSearchClear = Utils.castView(view, R.id.iv_gif_search_clear, "field 'mIvGifSearchClear'", ImageView.class);
    gifSearchClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGifClearBtnClick();
      }
    });
    target.mEmojiContainer = Utils.findRequiredViewAsType(source, R.id.rl_emoji_container, "field 'mEmojiContainer'", ViewGroup.class);
    target.mVpEmoji = Utils.findRequiredViewAsType(source, R.id.vp_emoji, "field 'mVpEmoji'", ViewPager.class);
    target.mRclEmojiIndicator = Utils.findRequiredViewAsType(source, R.id.rcl_emoji_indicator, "field 'mRclEmojiIndicator'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_emoji_delete, "field 'mIvEmojiDelete' and method 'onEmojiDeleteBtnClick'");
    target.mIvEmojiDelete = Utils.castView(view, R.id.iv_emoji_delete, "field 'mIvEmojiDelete'", ImageView.class);
    emojiDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmojiDeleteBtnClick();
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call; this.target is cleared before any other step,
   * so that check holds even if a later step throws.
   */
  @Override
  public void unbind() {
    BottomActionPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the panel's view fields lets the views be released while the panel itself lives on.
    target.mBottomPanelContainer = null;
    target.ivSend = null;
    target.etInput = null;
    target.ivImage = null;
    target.ivCamera = null;
    target.mImVoice = null;
    target.ivEmoji = null;
    target.ivMore = null;
    target.mTvRemind = null;
    target.mSendContent = null;
    target.mDivider = null;
    target.mBottomContainer = null;
    target.rclImMore = null;
    target.mOperationContainer = null;
    target.mShareImage = null;
    target.mRclShareImage = null;
    target.mNoPermission = null;
    target.mTvAlbum = null;
    target.mTvEdit = null;
    target.mIvOriginImageCheck = null;
    target.mTvOriginImage = null;
    target.mTvSend = null;
    target.mTvSettings = null;
    target.mEmojiSelection = null;
    target.mTvStickers = null;
    target.mTvGifs = null;
    target.mTvEmoji = null;
    target.mStickerContainer = null;
    target.mVpSticker = null;
    target.mRclStickerIndicator = null;
    target.mGifsContainer = null;
    target.mRclGifs = null;
    target.mTvGifNotFound = null;
    target.mGifSearchContainer = null;
    target.mEtGifSearch = null;
    target.mIvGifSearchClear = null;
    target.mEmojiContainer = null;
    target.mVpEmoji = null;
    target.mRclEmojiIndicator = null;
    target.mIvEmojiDelete = null;

    // The listeners are anonymous classes that captured the panel, so detaching them stops the
    // views from keeping the panel reachable; each view is then dropped from this object.
    sendButton.setOnClickListener(null);
    sendButton = null;
    ((TextView) inputEditText).removeTextChangedListener(inputWatcher);
    inputWatcher = null;
    // The input field has both a text watcher and a touch listener, so both are removed before its
    // reference is dropped.
    inputEditText.setOnTouchListener(null);
    inputEditText = null;
    editButton.setOnClickListener(null);
    editButton = null;
    originImageCheck.setOnClickListener(null);
    originImageCheck = null;
    originImageText.setOnClickListener(null);
    originImageText = null;
    sendImageButton.setOnClickListener(null);
    sendImageButton = null;
    setPermissionButton.setOnClickListener(null);
    setPermissionButton = null;
    stickersButton.setOnClickListener(null);
    stickersButton = null;
    gifsButton.setOnClickListener(null);
    gifsButton = null;
    emojiButton.setOnClickListener(null);
    emojiButton = null;
    ((TextView) gifSearchEdit).removeTextChangedListener(gifSearchWatcher);
    // The GIF search field has only a watcher, removed just above using the same instance added in
    // the constructor.
    gifSearchWatcher = null;
    gifSearchEdit = null;
    gifSearchClear.setOnClickListener(null);
    gifSearchClear = null;
    emojiDelete.setOnClickListener(null);
    emojiDelete = null;
  }
}
