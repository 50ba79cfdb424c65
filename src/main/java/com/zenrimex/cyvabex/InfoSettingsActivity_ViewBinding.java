/*
 * Connects InfoSettingsActivity to its layout: it assigns the name, number and list views and
 * routes clicks on the dismiss area to dismiss(), which goes through onBackPressed. unbind nulls
 * these fields, removes the listener and throws if the bindings were already cleared.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class InfoSettingsActivity_ViewBinding implements Unbinder {
    private InfoSettingsActivity target;

    /**
     * Kept only so unbind can remove the dismiss listener from the same view.
     */
    private View viewLayoutDismiss;

    public InfoSettingsActivity_ViewBinding(final InfoSettingsActivity target, View source) {
        this.target = target;

        View view;
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
        // Every lookup here is required, so onCreate can use the three fields without null checks
        // once binding has succeeded.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        viewLayoutDismiss = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        InfoSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the views means any later unbind call throws at the check above.
        this.target = null;

        target.tvName = null;
        target.tvPhoneNumber = null;
        target.recyclerView = null;

        viewLayoutDismiss.setOnClickListener(null);
        viewLayoutDismiss = null;
    }
}
