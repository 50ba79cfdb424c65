/*
 * Attaches FeedbackActivity's four EditText fields to their views by id inside a source view, and
 * clears them on unbind. The target reference is dropped before the fields are cleared, so a
 * second unbind throws IllegalStateException instead of running twice.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // Each lookup fails if its view is missing or is not an EditText. The email field is bound to
    // the view with id contact_info.
    target.mEditTextFeedback = Utils.findRequiredViewAsType(source, R.id.feedback_txt, "field 'mEditTextFeedback'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.contact_info, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextCity = Utils.findRequiredViewAsType(source, R.id.contact_city, "field 'mEditTextCity'", EditText.class);
    target.mEditTextCarrier = Utils.findRequiredViewAsType(source, R.id.contact_carrier, "field 'mEditTextCarrier'", EditText.class);
  }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first is what lets a repeated call hit the check above.
        this.target = null;

        // After this, the activity's fields are null.
        target.mEditTextFeedback = null;
        target.mEditTextEmail = null;
        target.mEditTextCity = null;
        target.mEditTextCarrier = null;
    }
}
