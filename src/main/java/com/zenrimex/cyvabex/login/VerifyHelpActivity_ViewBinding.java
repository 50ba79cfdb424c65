/*
 * Connects VerifyHelpActivity's three buttons to its click methods. Each required view is looked
 * up in the source view, kept in a field, and given a debouncing listener that calls the matching
 * method on the target. unbind drops the target and the view references and may succeed only once;
 * a second call throws IllegalStateException.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class VerifyHelpActivity_ViewBinding implements Unbinder {
  private VerifyHelpActivity target;

  private View positiveView;

  private View negativeView;

  private View receiveByVoiceView;

  public VerifyHelpActivity_ViewBinding(final VerifyHelpActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the string names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.btn_positive, "method 'onPositiveClick'");
    positiveView = view;
    // The debouncing listener ignores rapid repeat clicks, which keeps the activity from finishing
    // or starting screens twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onPositiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_negative, "method 'onNegativeClick'");
    negativeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onNegativeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_receive_by_voice, "method 'onReceiveByVoice'");
    receiveByVoiceView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onReceiveByVoice();
      }
    });
  }

    @Override
    public void unbind() {
        VerifyHelpActivity target = this.target;
        // A null target means unbind already ran.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        positiveView = null;
        negativeView = null;
        receiveByVoiceView = null;
    }
}
