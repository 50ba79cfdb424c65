/*
 * Binds JTPickUserFragment's five view fields from a root view and routes clicks on the close and
 * invite views to onCloseClick and onButtonClick through ButterKnife's debouncing listener. unbind
 * clears the same fields and can run only once per binding.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.cyvabex.R;

public class JTPickUserFragment_ViewBinding implements Unbinder {
    private JTPickUserFragment target;

    /**
     * Held only so unbind can drop the references.
     */
    private View closeView;
    private View inviteView;

    public JTPickUserFragment_ViewBinding(final JTPickUserFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type, naming the field in the
        // message.
        target.mTopMenu = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.top_menu, "field 'mTopMenu'", ImageView.class);
        target.mTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onCloseClick'");
        target.mClose = butterknife.internal.Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        // ButterKnife's DebouncingOnClickListener drops further clicks that arrive in quick
        // succession, so one tap calls the target method once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.invite, "field 'mInvite' and method 'onButtonClick'");
        target.mInvite = butterknife.internal.Utils.castView(view, R.id.invite, "field 'mInvite'", ProgressLoadingButton.class);
        inviteView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        JTPickUserFragment target = this.target;
        // A second unbind throws, because target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTopMenu = null;
        target.mTitle = null;
        target.mClose = null;
        target.mRecyclerView = null;
        target.mInvite = null;

        closeView = null;
        inviteView = null;
    }
}
