/*
 * Finds the six views of the name card preview in the source view, assigns them to
 * NameCardPreviewFragment's fields, and nulls those fields again on unbind. Each lookup throws if
 * the id is absent or the view is not of the expected class.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class NameCardPreviewFragment_ViewBinding implements Unbinder {
  private NameCardPreviewFragment target;

  public NameCardPreviewFragment_ViewBinding(NameCardPreviewFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error thrown when a view is missing or has the wrong
    // type.
    target.tvSendCardTo = Utils.findRequiredViewAsType(source, R.id.tv_send_card_to, "field 'tvSendCardTo'", TextView.class);
    target.avPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'avPhoto'", AvatarView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCyvaBexId = Utils.findRequiredViewAsType(source, R.id.tv_cyvabex_id, "field 'tvCyvaBexId'", TextView.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
  }

    @Override
    public void unbind() {
        NameCardPreviewFragment target = this.target;
        // Because target is cleared before the fields, a repeated unbind throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvSendCardTo = null;
        target.avPhoto = null;
        target.tvName = null;
        target.tvCyvaBexId = null;
        target.tvSend = null;
        target.tvCancel = null;
    }
}
