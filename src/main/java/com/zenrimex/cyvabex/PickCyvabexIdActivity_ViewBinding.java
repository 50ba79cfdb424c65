/*
 * Attaches PickCyvabexIdActivity's input layout, text field, spinner, Continue button and
 * available hint to its fields. It also routes the button's clicks to onSave through a debounced
 * listener. unbind nulls every field it set along with the stored button reference, and a second
 * call throws.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.cyvabex.R;

public class PickCyvabexIdActivity_ViewBinding implements Unbinder {
  private PickCyvabexIdActivity target;

  private View viewContinue;

  public PickCyvabexIdActivity_ViewBinding(final PickCyvabexIdActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.layout_text_input, "field 'mInputLayout'", TextInputLayout.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mEditText'", EditText.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    // The button is found and cast in two steps because the same view also gets the click
    // listener; it is kept in viewContinue.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mButton' and method 'onSave'");
    target.mButton = Utils.castView(view, R.id.btn_continue, "field 'mButton'", Button.class);
    viewContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSave();
      }
    });
    target.mTvCyvaBexIdAvailable = Utils.findRequiredViewAsType(source, R.id.tv_username_available, "field 'mTvCyvaBexIdAvailable'", TextView.class);
  }

    @Override
    public void unbind() {
        PickCyvabexIdActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a repeated unbind fails the check above.
        this.target = null;

        target.mInputLayout = null;
        target.mEditText = null;
        target.mPbLoading = null;
        target.mButton = null;
        target.mTvCyvaBexIdAvailable = null;

        viewContinue = null;
    }
}
