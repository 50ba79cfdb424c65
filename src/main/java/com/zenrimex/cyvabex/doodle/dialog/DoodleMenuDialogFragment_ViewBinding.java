/*
 * Fills the fragment's four view fields from the inflated layout and wires the backdrop's click to
 * onLayoutDismiss; unbind undoes both. The constructor fails at once through Utils when a required
 * id is missing or its view has the wrong class. unbind can run only once per binding; a second
 * call throws because target has already been cleared.
 */
package com.zenrimex.cyvabex.doodle.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.dialog.InterceptKeyLinearLayout;
import com.cyvabex.R;

public class DoodleMenuDialogFragment_ViewBinding implements Unbinder {
    private DoodleMenuDialogFragment target;

    /**
     * Kept so unbind can detach the click listener from the backdrop view.
     */
    private View contentClickView;

    public DoodleMenuDialogFragment_ViewBinding(final DoodleMenuDialogFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.doodle_menu_content, "field 'mContent' and method 'onLayoutDismiss'");
        target.mContent = Utils.castView(view, R.id.doodle_menu_content, "field 'mContent'", InterceptKeyLinearLayout.class);
        contentClickView = view;
        // The debouncing listener ignores a click that follows another too closely, so a quick
        // double tap does not dismiss twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLayoutDismiss();
            }
        });
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.doodle_menu_content_view, "field 'mContentView'", CardView.class);
        target.mDoodleMenuRcl = Utils.findRequiredViewAsType(source, R.id.doodle_menu_rcl, "field 'mDoodleMenuRcl'", RecyclerView.class);
        target.mDoodleArrow = Utils.findRequiredViewAsType(source, R.id.doodle_menu_arrow, "field 'mDoodleArrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        DoodleMenuDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContent = null;
        target.mContentView = null;
        target.mDoodleMenuRcl = null;
        target.mDoodleArrow = null;

        // Clearing the listener drops the anonymous class, which still holds a reference to the
        // fragment.
        contentClickView.setOnClickListener(null);
        contentClickView = null;
    }
}
