/*
 * Connects a ConfViewFragment to the views of its inflated layout and releases them again. The
 * constructor looks up each required view by id, writes it into the fragment's fields, and wires
 * the blank space to onBlankSpaceClicked. A lookup throws if a view is absent or of the wrong
 * type. unbind clears the fields and the click listener and can succeed only once.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfViewFragment_ViewBinding implements Unbinder {
  private ConfViewFragment target;

  /**
   * Kept so unbind can remove the listener it installed.
   */
  private View blankSpaceView;

  public ConfViewFragment_ViewBinding(final ConfViewFragment target, View source) {
    this.target = target;

    View view;
    target.videoLargeRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_large_recycler_view, "field 'videoLargeRecyclerView'", RecyclerView.class);
    target.mSmallVideoContainer = Utils.findRequiredViewAsType(source, R.id.small_video_container, "field 'mSmallVideoContainer'", ViewGroup.class);
    target.videoSmallRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_small_recycler_view, "field 'videoSmallRecyclerView'", RecyclerView.class);
    target.fixedVideoVoiceState = Utils.findRequiredViewAsType(source, R.id.fixed_video_voice_state, "field 'fixedVideoVoiceState'", ImageView.class);
    target.videoFixedView = Utils.findRequiredView(source, R.id.video_fixed_view, "field 'videoFixedView'");
    target.audioFocusRecyclerView = Utils.findRequiredViewAsType(source, R.id.audio_focus_recycler_view, "field 'audioFocusRecyclerView'", RecyclerView.class);
    // The quoted text only names this binding in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.blank_space, "method 'onBlankSpaceClicked'");
    blankSpaceView = view;
    // Taps go through ButterKnife's debouncing listener, so a burst of quick taps does not call
    // the handler several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBlankSpaceClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ConfViewFragment target = this.target;
    // The first call nulls target, so any later call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLargeRecyclerView = null;
    target.mSmallVideoContainer = null;
    target.videoSmallRecyclerView = null;
    target.fixedVideoVoiceState = null;
    target.videoFixedView = null;
    target.audioFocusRecyclerView = null;

    // Removing the listener stops a retained view from calling back into a fragment whose views
    // are gone.
    blankSpaceView.setOnClickListener(null);
    blankSpaceView = null;
  }
}
