/*
 * Wires ConfJoinActivity's three views: it finds each required view in the source, stores it on
 * the activity, and forwards text changes and clicks to the activity's handler methods. The number
 * field forwards start, before and count, the name field forwards only the text, and the join
 * button uses a debouncing click listener. unbind reverses this, and can run only once because it
 * clears target first.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.cyvabex.R;

public class ConfJoinActivity_ViewBinding implements Unbinder {
    private ConfJoinActivity target;

    /**
     * The views and watchers are kept so unbind can remove exactly the listeners added here.
     */
    private View pinView;
    private TextWatcher pinWatcher;
    private View nameView;
    private TextWatcher nameWatcher;
    private View joinView;

    public ConfJoinActivity_ViewBinding(final ConfJoinActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.et_conf_number, "field 'mEtPin' and method 'onConfNumberInput'");
        target.mEtPin = Utils.castView(view, R.id.et_conf_number, "field 'mEtPin'", EditText.class);
        pinView = view;
        pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All the callback's positions are passed on, because the number handler uses
                // start, before and count to place the caret after reformatting.
                target.onConfNumberInput(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(pinWatcher);
        view = Utils.findRequiredView(source, R.id.et_name, "field 'mEtName' and method 'onNameInput'");
        target.mEtName = Utils.castView(view, R.id.et_name, "field 'mEtName'", EditText.class);
        nameView = view;
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text is passed, because the name handler just checks whether it is
                // empty.
                target.onNameInput(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(nameWatcher);
        view = Utils.findRequiredView(source, R.id.lb_join, "field 'mJoinBtn' and method 'onJoinMeetingBtnClicked'");
        target.mJoinBtn = Utils.castView(view, R.id.lb_join, "field 'mJoinBtn'", LoadingButton.class);
        joinView = view;
        // The debouncing listener ignores a click that follows another too closely, so one tap
        // cannot start the join twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onJoinMeetingBtnClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfJoinActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are cleared and each listener removed, so this binding stops
        // referencing the activity and its views.
        target.mEtPin = null;
        target.mEtName = null;
        target.mJoinBtn = null;

        ((TextView) pinView).removeTextChangedListener(pinWatcher);
        pinWatcher = null;
        pinView = null;
        ((TextView) nameView).removeTextChangedListener(nameWatcher);
        nameWatcher = null;
        nameView = null;
        joinView.setOnClickListener(null);
        joinView = null;
    }
}
