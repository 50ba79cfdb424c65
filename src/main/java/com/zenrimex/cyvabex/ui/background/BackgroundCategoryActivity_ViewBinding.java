/*
 * Connects BackgroundCategoryActivity to its layout by finding the required RecyclerView and
 * assigning it to the activity's field, and clears that field again on unbind.
 */
package com.zenrimex.cyvabex.ui.background;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BackgroundCategoryActivity_ViewBinding implements Unbinder {
    private BackgroundCategoryActivity target;

    public BackgroundCategoryActivity_ViewBinding(BackgroundCategoryActivity target, View source) {
        this.target = target;

        // Fails with an exception naming the field if the layout lacks the view or it is not a
        // RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BackgroundCategoryActivity target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
    }
}
