/*
 * Wires FamilyPeopleAddActivity's two clickable views to its handlers. The constructor finds each
 * required view by id, keeps a reference to it and sets a DebouncingOnClickListener that calls
 * pickFromChooseUser or createNewAndAdd. unbind removes both listeners and drops the references,
 * and it returns early once target has been cleared.
 */
package com.zenrimex.cyvabex.ui.family;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FamilyPeopleAddActivity_ViewBinding implements Unbinder {
    private FamilyPeopleAddActivity target;

    /**
     * Kept so that unbind can remove the listener from the same view it was set on.
     */
    private View pickFromCyvaBexFriendsView;

    private View createNewAccountView;

    public FamilyPeopleAddActivity_ViewBinding(FamilyPeopleAddActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_from_cyvaBex_friends, "method 'pickFromChooseUser'");
        pickFromCyvaBexFriendsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickFromChooseUser();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_create_new_account, "method 'createNewAndAdd'");
        createNewAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createNewAndAdd();
            }
        });
    }

    @Override
    public void unbind() {
        FamilyPeopleAddActivity target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target before the views makes any later unbind call return at the null check.
        this.target = null;

        pickFromCyvaBexFriendsView.setOnClickListener(null);
        pickFromCyvaBexFriendsView = null;
        createNewAccountView.setOnClickListener(null);
        createNewAccountView = null;
    }
}
