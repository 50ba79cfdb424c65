/*
 * Points ConfCallingActivity's recyclerView and btnJoin fields at views found under the given
 * root. It routes btn_join clicks to showJoinConfDialog through a debouncing listener, which drops
 * clicks that come too close together. unbind undoes all of this, and it may run only once.
 */
package com.zenrimex.cyvabex.conf.calling;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfCallingActivity_ViewBinding implements Unbinder {
    private ConfCallingActivity target;

    /**
     * Kept so that unbind can detach the click listener from the button.
     */
    private View btnJoinView;

    public ConfCallingActivity_ViewBinding(final ConfCallingActivity target, View view) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        View view2 = Utils.findRequiredView(view, R.id.btn_join, "field 'btnJoin' and method 'showJoinConfDialog'");
        target.btnJoin = Utils.castView(view2, R.id.btn_join, "field 'btnJoin'", Button.class);
        btnJoinView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.showJoinConfDialog();
            }
        });
    }

    @Override
    public void unbind() {
        ConfCallingActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.btnJoin = null;

        btnJoinView.setOnClickListener(null);
        btnJoinView = null;
    }

}
