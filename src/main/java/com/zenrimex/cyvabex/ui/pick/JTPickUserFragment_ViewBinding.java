package com.zenrimex.cyvabex.ui.pick;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.cyvabex.AppRes;

public class JTPickUserFragment_ViewBinding implements Unbinder {
    private JTPickUserFragment target;

    private View closeView;
    private View inviteView;

    public JTPickUserFragment_ViewBinding(final JTPickUserFragment target, View source) {
        this.target = target;

        target.mTopMenu = butterknife.a.b_2.b(source, AppRes.id.top_menu, "field 'mTopMenu'", ImageView.class);
        target.mTitle = butterknife.a.b_2.b(source, AppRes.id.title, "field 'mTitle'", TextView.class);
        View view = butterknife.a.b_2.a(source, AppRes.id.close, "field 'mClose' and method 'onCloseClick'");
        target.mClose = butterknife.a.b_2.c(view, AppRes.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View v) {
                target.onCloseClick();
            }
        });
        target.mRecyclerView = butterknife.a.b_2.b(source, AppRes.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        view = butterknife.a.b_2.a(source, AppRes.id.invite, "field 'mInvite' and method 'onButtonClick'");
        target.mInvite = butterknife.a.b_2.c(view, AppRes.id.invite, "field 'mInvite'", ProgressLoadingButton.class);
        inviteView = view;
        view.setOnClickListener(new butterknife.a.a_2() {
            @Override
            public void a(View v) {
                target.onButtonClick();
            }
        });
    }

}
