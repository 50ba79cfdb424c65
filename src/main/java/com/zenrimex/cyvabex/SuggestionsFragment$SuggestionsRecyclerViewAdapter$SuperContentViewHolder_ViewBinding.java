/*
 * Binds a content row's holder to the views in its suggestion layout. Each view is looked up by id
 * and cast to its field type. The button also gets a debounced click listener that forwards to the
 * holder's onButtonClicked. unbind clears every bound field and the kept button reference, and can
 * run only once.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperContentViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder that receives the views; set to null by unbind, which marks the bindings as cleared.
     */
    private SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperContentViewHolder target;

    /**
     * The button view that carries the listener, kept so unbind can drop the reference.
     */
    private View buttonView;

    public SuggestionsFragment$SuggestionsRecyclerViewAdapter$SuperContentViewHolder_ViewBinding(final SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperContentViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at once if the id is missing or the view has another type,
        // so a layout mismatch shows up when the holder is built.
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onButtonClicked'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", TextView.class);
        buttonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts only one add
        // or invite flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonClicked(p0);
            }
        });
        target.tvPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'tvPrimary'", TextView.class);
        target.tvSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'tvSecondary'", TextView.class);
        target.tvDismiss = Utils.findRequiredViewAsType(source, R.id.dismiss, "field 'tvDismiss'", TextView.class);
    }

    @Override
    public void unbind() {
        SuggestionsFragment.SuggestionsRecyclerViewAdapter.SuperContentViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind throw instead of clearing twice.
        this.target = null;

        target.avatarView = null;
        target.tvStatus = null;
        target.button = null;
        target.tvPrimary = null;
        target.tvSecondary = null;
        target.tvDismiss = null;

        buttonView = null;
    }
}
