/*
 * Binds FamilyHomeActivity's toolbar field to the toolbar view under the given root, failing if
 * the view is missing or of the wrong type. unbind clears the field and throws if called a second
 * time.
 */
package com.zenrimex.cyvabex.ui.family;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FamilyHomeActivity_ViewBinding implements Unbinder {
    private FamilyHomeActivity target;

    public FamilyHomeActivity_ViewBinding(FamilyHomeActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        FamilyHomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

    }
}
