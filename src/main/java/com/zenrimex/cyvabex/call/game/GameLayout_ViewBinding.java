/*
 * Fills GameLayout's score texts, avatars, score panel, both surfaces and quit button from a
 * source view, and sends quit-button clicks to GameLayout.quit; unbind sets every bound field back
 * to null.
 */
package com.zenrimex.cyvabex.call.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class GameLayout_ViewBinding implements Unbinder {
  private GameLayout target;

  private View btnQuitView;

  /**
   * target is kept so unbind can clear the same instance's fields; once it is null, the binding
   * counts as cleared.
   */
  public GameLayout_ViewBinding(final GameLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view is not
    // of the given class, so a layout lacking one of these views fails at bind time.
    target.mTextViewMyCurrentScore = Utils.findRequiredViewAsType(source, R.id.game_my_current_score, "field 'mTextViewMyCurrentScore'", TextView.class);
    target.mTextViewPeerCurrentScore = Utils.findRequiredViewAsType(source, R.id.game_peer_current_score, "field 'mTextViewPeerCurrentScore'", TextView.class);
    target.mTextViewMyMaxScore = Utils.findRequiredViewAsType(source, R.id.game_my_max_score, "field 'mTextViewMyMaxScore'", TextView.class);
    target.mTextViewPeerMaxScore = Utils.findRequiredViewAsType(source, R.id.game_peer_max_score, "field 'mTextViewPeerMaxScore'", TextView.class);
    target.mImageViewAvatarMe = Utils.findRequiredViewAsType(source, R.id.game_avatar_me, "field 'mImageViewAvatarMe'", ImageView.class);
    target.mImageViewAvatarPeer = Utils.findRequiredViewAsType(source, R.id.game_avatar_peer, "field 'mImageViewAvatarPeer'", ImageView.class);
    target.mGameScore = Utils.findRequiredViewAsType(source, R.id.game_score, "field 'mGameScore'", ViewGroup.class);
    target.peerSurface = Utils.findRequiredViewAsType(source, R.id.peer_surface, "field 'peerSurface'", RelativeLayout.class);
    target.mySurface = Utils.findRequiredViewAsType(source, R.id.my_surface, "field 'mySurface'", RelativeLayout.class);
    View view;
    // The quit button is looked up once and serves as both the field and the click source; the
    // description names both for error messages.
    view = Utils.findRequiredView(source, R.id.btn_quit, "field 'btnQuit' and method 'quit'");
    target.btnQuit = Utils.castView(view, R.id.btn_quit, "field 'btnQuit'", CircleButton.class);
    btnQuitView = view;
    // The debouncing listener drops clicks that come in quick succession, so a burst of taps sends
    // request_hide once.
    btnQuitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.quit();
      }
    });
  }

  @Override
  public void unbind() {
    GameLayout target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the layout's view fields are null, so GameLayout methods that touch views, such
    // as updateScores or setPeerView, cannot run safely afterwards.
    target.mTextViewMyCurrentScore = null;
    target.mTextViewPeerCurrentScore = null;
    target.mTextViewMyMaxScore = null;
    target.mTextViewPeerMaxScore = null;
    target.mImageViewAvatarMe = null;
    target.mImageViewAvatarPeer = null;
    target.mGameScore = null;
    target.peerSurface = null;
    target.mySurface = null;
    target.btnQuit = null;

    // Removing the listener drops its hold on the layout it called.
    btnQuitView.setOnClickListener(null);
    btnQuitView = null;
  }
}
