package com.zenrimex.cyvabex.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.rx.lifecycle.RxDialogFragment;
import com.zenrimex.cyvabex.utils.Logger;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.Disposable;

/**
 * A dialog fragment with its own layout, bound with ButterKnife while its view exists.
 * Disposables added with addDisposable are disposed with the view.
 */
public abstract class BaseDialogFragment extends RxDialogFragment {
    private static final String TAG = "BaseDialogFragment";
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    /**
     * Name of the dialog for analytics; also its fragment tag.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(isDialogCancelable());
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
    public void onDestroyView() {
        super.onDestroyView();
        RxDisposables.disposeAll(this);
    }

    /**
     * Views stay bound until here: subclasses still use them after super.onDestroyView().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public void addDisposable(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }

    /**
     * Dismisses without failing when the state is already saved.
     */
    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Creates the dialog with args and shows it in fragmentManager; returns null when it can't
     * be created.
     */
    public static <T extends BaseDialogFragment> T show(Context context, Class<T> clazz,
                                                        FragmentManager fragmentManager, Bundle args) {
        T dialog;
        try {
            dialog = clazz.newInstance();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "create " + clazz.getName() + " failed", e);
            return null;
        }
        dialog.setArguments(args);
        return show(context, clazz, fragmentManager, dialog);
    }

    /**
     * Shows a dialog made by the caller; one already showing under the same tag is kept.
     */
    public static <T extends BaseDialogFragment> T show(Context context, Class<T> clazz,
                                                        FragmentManager fragmentManager, T dialog) {
        String tag = clazz.getName();
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (clazz.isInstance(existing)) {
            return clazz.cast(existing);
        }
        if (fragmentManager.isStateSaved()) {
            Logger.error(TAG, "state saved, " + tag + " not shown");
            return dialog;
        }
        dialog.show(fragmentManager, tag);
        return dialog;
    }
}
