/*
 * Butter Knife binding for AddYourFriendsActivity: it assigns the recycler view and sends
 * debounced next-button clicks to onNext, and unbind clears both and may run only once.
 */
package com.zenrimex.cyvabex.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class AddYourFriendsActivity_ViewBinding implements Unbinder {
    private AddYourFriendsActivity target;

    private View viewBtnNext;

    public AddYourFriendsActivity_ViewBinding(final AddYourFriendsActivity target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
        viewBtnNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNext();
            }
        });
    }

    @Override
    public void unbind() {
        AddYourFriendsActivity target = this.target;
        // Calling unbind a second time throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        viewBtnNext.setOnClickListener(null);
        viewBtnNext = null;
    }
}
