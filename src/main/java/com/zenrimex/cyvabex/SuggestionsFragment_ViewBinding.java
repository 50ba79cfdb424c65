/*
 * Binds the fragment's RecyclerView field from its layout, failing at once if the id is missing or
 * has another type. unbind nulls the field and throws on a second call, because it clears target
 * first.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SuggestionsFragment_ViewBinding implements Unbinder {
    private SuggestionsFragment target;

    public SuggestionsFragment_ViewBinding(SuggestionsFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SuggestionsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
    }
}
