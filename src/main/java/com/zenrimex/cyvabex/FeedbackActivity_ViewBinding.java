package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.AppResources.IdRes;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Assigns all four EditText fields from the source view. FeedbackActivity.onCreate reads them
   * right after binding, to prefill saved contact details.
   */
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.mEditTextFeedback = Utils.b(source, IdRes.feedback_txt, "field 'mEditTextFeedback'", EditText.class);
    target.mEditTextEmail = Utils.b(source, IdRes.contact_info, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextCity = Utils.b(source, IdRes.contact_city, "field 'mEditTextCity'", EditText.class);
    target.mEditTextCarrier = Utils.b(source, IdRes.contact_carrier, "field 'mEditTextCarrier'", EditText.class);
  }
}
