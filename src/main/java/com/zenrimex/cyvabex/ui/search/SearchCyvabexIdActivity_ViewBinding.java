/*
 * Connects the activity to its layout by looking up each required view, casting it to the field's
 * type, and attaching debouncing click listeners that call the activity's handlers. The four
 * clickable views are kept here so unbind can clear them. A binding can be unbound only once.
 */
package com.zenrimex.cyvabex.ui.search;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

/**
 * Binds the views of SearchCyvabexIdActivity and wires its click handlers.
 */
public class SearchCyvabexIdActivity_ViewBinding implements Unbinder {
    private SearchCyvabexIdActivity target;

    /**
     * The clickable views, held only so that unbind can drop the references.
     */
    private View jtIdParentRow;
    private View jtIdButtonView;
    private View retryButtonView;
    private View resultSecondaryView;

    public SearchCyvabexIdActivity_ViewBinding(SearchCyvabexIdActivity target, View source) {
        this.target = target;

        // The chained assignment stores the row both in the activity field and here; no cast is
        // needed because the field is a plain View.
        jtIdParentRow = target.mJtIdParentView = Utils.findRequiredView(source, R.id.item_common_with_action, "field 'mJtIdParentView' and method 'onOpenInfo'");
        jtIdParentRow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenInfo(v);
            }
        });
        jtIdButtonView = Utils.findRequiredView(source, R.id.button, "field 'mJtIdButton' and method 'onAddFriend'");
        // Looked up once as a View for the listener, then cast to TextView for the activity field,
        // with the description used in the error if the view is missing or of the wrong type.
        target.mJtIdButton = Utils.castView(jtIdButtonView, R.id.button, "field 'mJtIdButton'", TextView.class);
        jtIdButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddFriend();
            }
        });
        target.mJtIdTextPrimary = Utils.findRequiredViewAsType(source, R.id.text_primary, "field 'mJtIdTextPrimary'", TextView.class);
        target.mJtIdTextSecondary = Utils.findRequiredViewAsType(source, R.id.text_secondary, "field 'mJtIdTextSecondary'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.text_result, "field 'tvStatus'", TextView.class);
        target.mJtIdThumb = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mJtIdThumb'", AvatarView.class);
        target.mRetryParentView = Utils.findRequiredView(source, R.id.item_search_retry_network, "field 'mRetryParentView'");
        retryButtonView = Utils.findRequiredView(source, R.id.button_retry, "field 'mButtonRetry' and method 'onRetry'");
        target.mButtonRetry = Utils.castView(retryButtonView, R.id.button_retry, "field 'mButtonRetry'", Button.class);
        retryButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRetry();
            }
        });
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", EditText.class);
        target.mTvResultPrimary = Utils.findRequiredViewAsType(source, R.id.tv_result_primary, "field 'mTvResultPrimary'", TextView.class);
        resultSecondaryView = Utils.findRequiredView(source, R.id.tv_result_secondary, "field 'mTvResultSecondary' and method 'openPickCyvabexId'");
        target.mTvResultSecondary = Utils.castView(resultSecondaryView, R.id.tv_result_secondary, "field 'mTvResultSecondary'", TextView.class);
        resultSecondaryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openPickCyvabexId();
            }
        });
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.search_loading, "field 'mPbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        SearchCyvabexIdActivity target = this.target;
        // A second unbind fails fast because target was nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls each bound field in the activity, so any use after unbinding fails instead of
        // touching a detached view.
        target.mJtIdParentView = null;
        target.mJtIdButton = null;
        target.mJtIdTextPrimary = null;
        target.mJtIdTextSecondary = null;
        target.tvStatus = null;
        target.mJtIdThumb = null;
        target.mRetryParentView = null;
        target.mButtonRetry = null;
        target.mSearchView = null;
        target.mTvResultPrimary = null;
        target.mTvResultSecondary = null;
        target.mPbLoading = null;

        jtIdParentRow = null;
        jtIdButtonView = null;
        retryButtonView = null;
        resultSecondaryView = null;
    }
}
