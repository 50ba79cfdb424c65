/*
 * Connects ThemePreviewActivity's annotated fields and click handlers to views in the given source
 * view. The constructor looks up each view, stores it on the target and sets debounced click
 * listeners on the three mode buttons that forward to the activity's handlers. unbind reverses
 * this by clearing the fields and listeners, and it can run only once per binding.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public class ThemePreviewActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; it is set to null by unbind to mark the binding as
     * cleared.
     */
    private ThemePreviewActivity target;

    /**
     * The button views are kept so unbind can remove their click listeners after the target's
     * fields are cleared.
     */
    private View lightButtonView;
    private View darkButtonView;
    private View autoButtonView;

    public ThemePreviewActivity_ViewBinding(ThemePreviewActivity target, View source) {
        this.target = target;

        // Required lookups throw when the id is missing. viewPager is optional and may be null,
        // and fl_first and fl_second use plain findViewById, so they may also be null.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.viewPager = Utils.findOptionalViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.viewFirstPreview = source.findViewById(R.id.fl_first);
        target.viewSecondPreview = source.findViewById(R.id.fl_second);
        View view;
        view = Utils.findRequiredView(source, R.id.lightButton, "field 'lightButton' and method 'onLightButtonClicked'");
        target.lightButton = Utils.castView(view, R.id.lightButton, "field 'lightButton'", VectorCompatTextView.class);
        lightButtonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLightButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.darkButton, "field 'darkButton' and method 'onDarkButtonClicked'");
        target.darkButton = Utils.castView(view, R.id.darkButton, "field 'darkButton'", VectorCompatTextView.class);
        darkButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDarkButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.autoButton, "field 'autoButton' and method 'onAutoButtonClicked'");
        target.autoButton = Utils.castView(view, R.id.autoButton, "field 'autoButton'", VectorCompatTextView.class);
        autoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAutoButtonClicked(v);
            }
        });
        target.darkModeControl = Utils.findRequiredViewAsType(source, R.id.darkModeControl, "field 'darkModeControl'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ThemePreviewActivity target = this.target;
        // A second call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
        target.viewPager = null;
        target.viewFirstPreview = null;
        target.viewSecondPreview = null;
        target.lightButton = null;
        target.darkButton = null;
        target.autoButton = null;
        target.darkModeControl = null;
        lightButtonView.setOnClickListener(null);
        lightButtonView = null;
        darkButtonView.setOnClickListener(null);
        darkButtonView = null;
        autoButtonView.setOnClickListener(null);
        autoButtonView = null;
    }
}
