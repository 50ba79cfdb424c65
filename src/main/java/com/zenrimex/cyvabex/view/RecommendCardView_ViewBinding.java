/*
 * Wires RecommendCardView's annotated fields to views and releases them again. The constructor
 * looks up each id in the source view and assigns the typed result to the matching field. unbind
 * nulls every field and may be called only once per binding.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cyvabex.R;

public class RecommendCardView_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, and that is how a second unbind is detected.
     */
    private RecommendCardView target;

    public RecommendCardView_ViewBinding(RecommendCardView target, View source) {
        this.target = target;
        // Fails if the id is missing or the view has another type; the quoted field name appears
        // in that error.
        target.avatarView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'avatarView'",
                AvatarView.class);
        target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'name'",
                TextView.class);
        target.reason = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reason, "field 'reason'",
                TextView.class);
        target.action = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.action, "field 'action'",
                TextView.class);
        target.result = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.result, "field 'result'",
                TextView.class);
        target.close = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.close, "field 'close'",
                ImageView.class);
        target.bvUnread = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bvUnread, "field 'bvUnread'",
                BadgeView.class);
    }

    @Override
    public void unbind() {
        RecommendCardView target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields means the card no longer holds references to its child views.
        target.avatarView = null;
        target.name = null;
        target.reason = null;
        target.action = null;
        target.result = null;
        target.close = null;
        target.bvUnread = null;
    }
}
