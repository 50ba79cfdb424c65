/*
 * Wires a DoodleLayout to the views of its inflated layout in ButterKnife style. The constructor
 * looks up each required view in source and stores it into the matching field of the target. For
 * the seven buttons it also installs a click listener that calls the target's handler. The
 * clickable views are kept in this object's own fields so unbind can detach their listeners later.
 * unbind clears the target's fields and the listeners, and a second call throws.
 */
package com.zenrimex.cyvabex.doodle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.doodle.sticker.StickerView;
import com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout;
import com.zenrimex.cyvabex.view.doodle.LinearRectColorSelectFrame;
import com.zenrimex.cyvabex.view.doodle.MultiImageLayout;
import com.zenrimex.cyvabex.view.doodle.PaintWidthLayout;
import com.cyvabex.R;
import com.cyvabex.view.SquareImageView;

public class DoodleLayout_ViewBinding implements Unbinder {
  private DoodleLayout target;

  /**
   * Each clickable view is held here as well as on the target, because unbind nulls the target
   * fields before it detaches the listeners.
   */
  private View strokeView;

  private View stickerView;

  private View eraserView;

  private View onlineShareView;

  private View faceModeView;

  private View doodleExitView;

  private View colorView;

  /**
   * A missing id or a view of the wrong class makes the ButterKnife lookup throw, with the quoted
   * field description in the message, so the layout must contain every id used here with the
   * expected type.
   */
  public DoodleLayout_ViewBinding(DoodleLayout target, View source) {
    this.target = target;

    View view;
    target.mOperationContainer = Utils.findRequiredViewAsType(source, R.id.operation_container, "field 'mOperationContainer'", ViewGroup.class);
    target.mButtonContainer = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'mButtonContainer'", ViewGroup.class);
    // The same view serves as both the field and the click source: findRequiredView fetches it
    // once and castView narrows it to SquareImageView.
    view = Utils.findRequiredView(source, R.id.stroke, "field 'mStrokeButton' and method 'onPaintStrokeWidthClicked'");
    target.mStrokeButton = Utils.castView(view, R.id.stroke, "field 'mStrokeButton'", SquareImageView.class);
    strokeView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding them through doClick
    // to the target's handler; the other six buttons follow the same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPaintStrokeWidthClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sticker, "field 'mStickerButton' and method 'onStickerClicked'");
    target.mStickerButton = Utils.castView(view, R.id.sticker, "field 'mStickerButton'", SquareImageView.class);
    stickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStickerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.eraser, "field 'mEraserButton' and method 'onEraserClicked'");
    target.mEraserButton = Utils.castView(view, R.id.eraser, "field 'mEraserButton'", SquareImageView.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.onlineShare, "field 'mOnlineShare' and method 'onShareClicked'");
    target.mOnlineShare = Utils.castView(view, R.id.onlineShare, "field 'mOnlineShare'", SquareImageView.class);
    onlineShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.face_mode, "field 'mFaceModeButton' and method 'onToggleFaceMode'");
    target.mFaceModeButton = Utils.castView(view, R.id.face_mode, "field 'mFaceModeButton'", SquareImageView.class);
    faceModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToggleFaceMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.doodle_exit, "field 'mDoodleExit' and method 'onExitPressed'");
    target.mDoodleExit = Utils.castView(view, R.id.doodle_exit, "field 'mDoodleExit'", SquareImageView.class);
    doodleExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.color, "field 'mColorButton' and method 'onPaintColorClicked'");
    target.mColorButton = Utils.castView(view, R.id.color, "field 'mColorButton'", SquareImageView.class);
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPaintColorClicked();
      }
    });
    // The remaining views are panels and pickers with no listener, so they are assigned directly
    // as their concrete types.
    target.mStickerView = Utils.findRequiredViewAsType(source, R.id.sticker_layout, "field 'mStickerView'", StickerView.class);
    target.layoutFuc = Utils.findRequiredViewAsType(source, R.id.layout_func, "field 'layoutFuc'", RelativeLayout.class);
    target.layoutEraserWidth = Utils.findRequiredViewAsType(source, R.id.layout_eraser_width, "field 'layoutEraserWidth'", MultiImageLayout.class);
    target.layoutPaintWidth = Utils.findRequiredViewAsType(source, R.id.layout_paint_width, "field 'layoutPaintWidth'", PaintWidthLayout.class);
    target.layoutColorSelectViewPager = Utils.findRequiredViewAsType(source, R.id.layout_color_select_view_pager, "field 'layoutColorSelectViewPager'", ColorSelectViewPagerLayout.class);
    target.layoutRoundSelectFrame = Utils.findRequiredViewAsType(source, R.id.layout_round_select_frame, "field 'layoutRoundSelectFrame'", LinearRectColorSelectFrame.class);
  }

  @Override
  public void unbind() {
    DoodleLayout target = this.target;
    // Because target is cleared on the first call, this check catches any second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the target drop its view references; the listener cleanup below uses
    // this object's own copies.
    target.mOperationContainer = null;
    target.mButtonContainer = null;
    target.mStrokeButton = null;
    target.mStickerButton = null;
    target.mEraserButton = null;
    target.mOnlineShare = null;
    target.mFaceModeButton = null;
    target.mDoodleExit = null;
    target.mColorButton = null;
    target.mStickerView = null;
    target.layoutFuc = null;
    target.layoutEraserWidth = null;
    target.layoutPaintWidth = null;
    target.layoutColorSelectViewPager = null;
    target.layoutRoundSelectFrame = null;

    // Removing each listener breaks the link from the view back to the target, which the anonymous
    // listener captured.
    strokeView.setOnClickListener(null);
    strokeView = null;
    stickerView.setOnClickListener(null);
    stickerView = null;
    eraserView.setOnClickListener(null);
    eraserView = null;
    onlineShareView.setOnClickListener(null);
    onlineShareView = null;
    faceModeView.setOnClickListener(null);
    faceModeView = null;
    doodleExitView.setOnClickListener(null);
    doodleExitView = null;
    colorView.setOnClickListener(null);
    colorView = null;
  }
}
