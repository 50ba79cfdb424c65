/*
 * Binds BasicSingleSelectActivity's title, line, list and container views, and forwards debounced
 * taps on layout_dismiss to its dismiss method. unbind clears those fields and the listener, and a
 * second call throws IllegalStateException. The footer cancel button and the list item clicks are
 * wired by the activity itself in createFooterView and onCreate.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.cyvabex.R;

public class BasicSingleSelectActivity_ViewBinding implements Unbinder {
    private BasicSingleSelectActivity target;

    private View layoutDismissView;

    public BasicSingleSelectActivity_ViewBinding(final BasicSingleSelectActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvLine1 = Utils.findRequiredViewAsType(source, R.id.tvLine1, "field 'tvLine1'", TextView.class);
        target.tvLine2 = Utils.findRequiredViewAsType(source, R.id.tvLine2, "field 'tvLine2'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // mLine and container are used as plain Views, so they are fetched without a type cast.
        target.mLine = Utils.findRequiredView(source, R.id.view_line, "field 'mLine'");
        target.container = Utils.findRequiredView(source, R.id.view_dialog_root_view, "field 'container'");
        view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        layoutDismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view1) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        BasicSingleSelectActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvLine1 = null;
        target.tvLine2 = null;
        target.recyclerView = null;
        target.mLine = null;
        target.container = null;

        // layoutDismissView is the only view that got a listener here, so it is the only one
        // detached.
        layoutDismissView.setOnClickListener(null);
        layoutDismissView = null;
    }
}
