/*
 * Connects FamilyGuideFragment's pager and indicator fields and its create-button handler to views
 * under the given root, and undoes this in unbind. Each lookup fails at once if the id is missing
 * or the view has the wrong type. unbind may run only once.
 */
package com.zenrimex.cyvabex.ui.family;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.cyvabex.R;

public class FamilyGuideFragment_ViewBinding implements Unbinder {
    private FamilyGuideFragment target;

    /**
     * The button is kept so unbind can clear its listener.
     */
    private View createButtonView;

    public FamilyGuideFragment_ViewBinding(final FamilyGuideFragment target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'pageIndicator'", FixedCirclePageIndicator.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_create, "method 'createNew'");
        createButtonView = view;
        // The debouncing listener ignores a second click until the first has been handled, so a
        // fast double tap calls createNew only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createNew();
            }
        });
    }

    @Override
    public void unbind() {
        FamilyGuideFragment target = this.target;
        // A null target means the bindings were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.pageIndicator = null;

        // Clearing the listener means the view no longer holds a reference to the fragment.
        createButtonView.setOnClickListener(null);
        createButtonView = null;

    }
}
