package com.zenrimex.cyvabex.conf.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A dialog page of a conference (pick or select participants, choose the audio output): its
 * layout is bound with ButterKnife while its view exists, and initViews runs once the dialog is
 * there. A touch outside closes it only when isCloseOnTouchOutside says so.
 */
public abstract class BaseConfFragment extends AppCompatDialogFragment {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    /**
     * Name of the page for analytics, or null for none.
     */
    public String getPageName() {
        return null;
    }

    protected boolean isCloseOnTouchOutside() {
        return false;
    }

    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(isCloseOnTouchOutside());
        }
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
