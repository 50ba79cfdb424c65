/*
 * Connects ConfParticipantSelectedFragment's title, close, list, search container, search field
 * and clear button to its layout, and forwards clicks and text edits to the fragment's handler
 * methods. The constructor looks up each required view by id, assigns it to the fragment's field
 * and attaches a listener; each view that has a listener is also kept here so unbind can detach
 * it. unbind nulls the fragment's view fields, removes every listener and may run only once, since
 * a second call throws.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfParticipantSelectedFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the binding as already released.
     */
    private ConfParticipantSelectedFragment target;

    private View closeView;
    private TextWatcher searchWatcher;
    private View searchClearView;
    private View searchEditView;
    private View backView;

    public ConfParticipantSelectedFragment_ViewBinding(final ConfParticipantSelectedFragment target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        View view;
        // The close view is both stored in mClose and wired to onDismiss.
        view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onDismiss'");
        target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        // The debouncing listener filters rapid repeat clicks, so a double tap does not call
        // onDismiss twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDismiss();
            }
        });
        target.mParticipants = Utils.findRequiredViewAsType(source, R.id.participants, "field 'mParticipants'", RecyclerView.class);
        target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", ViewGroup.class);
        // The search field serves both as mEtSearch and as the source of text-change events.
        view = Utils.findRequiredView(source, R.id.et_search, "field 'mEtSearch' and method 'inputTextAfterChanged'");
        target.mEtSearch = Utils.castView(view, R.id.et_search, "field 'mEtSearch'", EditText.class);
        searchEditView = view;
        // Only afterTextChanged forwards to the fragment; the other two callbacks do nothing.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.inputTextAfterChanged(p0);
            }
        };
        ((TextView) view).addTextChangedListener(searchWatcher);
        // The clear button is a field and also a click source that empties the search field.
        view = Utils.findRequiredView(source, R.id.search_clear, "field 'mSearchClear' and method 'onSearchClear'");
        target.mSearchClear = Utils.castView(view, R.id.search_clear, "field 'mSearchClear'", ImageView.class);
        searchClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClear();
            }
        });
        // The outside area has no field and is bound only so that a tap on it closes the sheet,
        // like the close button.
        backView = Utils.findRequiredView(source, R.id.outside, "method 'onDismiss'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDismiss();
            }
        });
    }

    @Override
    public void unbind() {
        final ConfParticipantSelectedFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The view fields are nulled so the fragment keeps no references to a destroyed view
        // hierarchy.
        target.mTitle = null;
        target.mClose = null;
        target.mParticipants = null;
        target.mSearch = null;
        target.mEtSearch = null;
        target.mSearchClear = null;

        closeView.setOnClickListener(null);
        closeView = null;
        ((TextView) searchEditView).removeTextChangedListener(searchWatcher);
        searchWatcher = null;
        searchEditView = null;
        // Each stored view drops its listener before the reference is cleared.
        searchClearView.setOnClickListener(null);
        searchClearView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
