/*
 * Looks up the two views MessageDetailsActivity needs by id in the given source view and stores
 * them in the activity's fields as soon as the binding is built.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvabex.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageDetailsActivity_ViewBinding implements Unbinder {
    private MessageDetailsActivity target;

    public MessageDetailsActivity_ViewBinding(MessageDetailsActivity target, View source) {
        this.target = target;
        // Throws if the id is absent from source or the view is not of the requested type; the
        // quoted text names the field in that error.
        target.recyclerViewMembers = Utils.findRequiredViewAsType(source, R.id.recyclerView_members, "field 'recyclerViewMembers'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {

    }
}
