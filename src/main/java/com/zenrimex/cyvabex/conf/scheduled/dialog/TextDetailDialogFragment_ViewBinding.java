/*
 * Links TextDetailDialogFragment's mContent field and its onContent handler to the text_content
 * view, and unbind removes that link. The constructor needs the inflated view tree as source;
 * unbind may run only once.
 */
package com.zenrimex.cyvabex.conf.scheduled.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cyvabex.R;

public class TextDetailDialogFragment_ViewBinding implements Unbinder {
  private TextDetailDialogFragment target;

  private View clickView;

  @UiThread
  public TextDetailDialogFragment_ViewBinding(final TextDetailDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and names the field and method
    // in the message.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.text_content, "field 'mContent' and method 'onContent'");
    target.mContent = butterknife.internal.Utils.castView(view, R.id.text_content, "field 'mContent'", TextView.class);
    clickView = view;
    // The debouncing listener drops taps that arrive before the previous one is handled, so a
    // quick double tap calls onContent, which dismisses, only once.
    clickView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContent();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextDetailDialogFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
