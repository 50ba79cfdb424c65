/*
 * Finds the fragment's three bound views in the inflated view tree, assigns them to its fields,
 * and clears them again on unbind. Each lookup is required, so a missing id or wrong type fails at
 * bind time.
 */
package com.zenrimex.cyvabex.call.incoming;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import com.cyvabex.R;

public class CallInComingFragment_ViewBinding implements Unbinder {
  private CallInComingFragment target;

  public CallInComingFragment_ViewBinding(CallInComingFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", ViewGroup.class);
    target.mIncomingSlideView = Utils.findRequiredViewAsType(source, R.id.call_incoming_slide_view, "field 'mIncomingSlideView'", CallIncomingSlideView.class);
    target.mAnswerBottomSpace = Utils.findRequiredViewAsType(source, R.id.answer_view_bottom_space, "field 'mAnswerBottomSpace'", Space.class);
  }

    @Override
    public void unbind() {
        CallInComingFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one sets target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mIncomingSlideView = null;
        target.mAnswerBottomSpace = null;
    }
}
