/*
 * Binding for AboutActivity. The constructor finds five required views and gives each a debouncing
 * click listener that calls the matching activity method. unbind detaches the listeners and drops
 * every reference, and a second unbind throws IllegalStateException because target is already
 * null.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View rootView;
    private View versionView;
    private View legalView;
    private View termsView;
    private View privacyView;

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, and the method text goes
        // into its error message.
        rootView = Utils.findRequiredView(source, R.id.root_view, "method 'onBlankClick'");
        // The debouncing listener ignores a click that comes right after another, so a quick
        // double tap does not act twice.
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBlankClick();
            }
        });

        versionView = Utils.findRequiredView(source, R.id.tv_about_version, "method 'onVersionClick'");
        versionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVersionClick();
            }
        });

        legalView = Utils.findRequiredView(source, R.id.tv_legal, "method 'onLegalClick'");
        legalView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLegalClick();
            }
        });

        termsView = Utils.findRequiredView(source, R.id.tv_terms, "method 'onTermsClick'");
        termsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTermsClick();
            }
        });

        privacyView = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onPrivacyClick'");
        privacyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing each listener releases the anonymous class that holds the activity, so the view
        // no longer keeps it alive.
        rootView.setOnClickListener(null);
        rootView = null;

        versionView.setOnClickListener(null);
        versionView = null;

        legalView.setOnClickListener(null);
        legalView = null;

        termsView.setOnClickListener(null);
        termsView = null;

        privacyView.setOnClickListener(null);
        privacyView = null;
    }
}
