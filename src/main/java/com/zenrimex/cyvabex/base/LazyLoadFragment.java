/*
 * Base fragment that inflates a subclass layout, binds its views, optionally opens a Realm and
 * holds back the subclass's lazyLoad until the fragment both has a view and is visible. Visibility
 * arrives through setUserVisibleHint or onHiddenChanged, while onViewCreated and onDestroyView
 * track the view, and tryLazyLoad checks both. Destroying the view releases loaded data, closes
 * the Realm and disposes every Disposable added through addDisposable.
 */
package com.zenrimex.cyvabex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zenrimex.cyvabex.common.BaseFragment;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.ViewUtils;

import io.realm.Realm;

/**
 * Runs lazyLoad only once both the view exists and the fragment is visible. pendingLoad is cleared
 * when lazyLoad runs and set back when the view is destroyed, so lazyLoad runs at most once per view.
 */
public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * Starts false, so a fragment that neither callback ever reports as visible never loads.
     */
    protected boolean visible;
    private boolean pendingLoad = true;
    private boolean viewCreated;
    protected Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once per fragment instance, before any view exists.
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        if (needsStatusBarPadding()) {
            ViewUtils.adjustDialogWidth(view);
        }
        initRealm();
        // Set before tryLazyLoad so that a fragment that is already visible loads right away.
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // releaseData runs only if lazyLoad ran for this view; setting pendingLoad again lets the
        // next view load.
        if (!pendingLoad) {
            releaseData();
            pendingLoad = true;
        }
        closeRealm();
        // Disposes the Disposables registered for this fragment through addDisposable.
        RxDisposables.disposeAll(this);
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Paging containers report visibility here, while show and hide transactions report it
        // through onHiddenChanged; both feed onVisible and onInvisible.
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    private void initRealm() {
        if (usesRealm()) {
            realm = RealmHelper.getRealm(getContext());
        }
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
        }
    }

    protected void onVisible() {
        visible = true;
        tryLazyLoad();
    }

    protected void onInvisible() {
        visible = false;
    }

    protected void tryLazyLoad() {
        if (viewCreated && visible) {
            if (pendingLoad) {
                // Cleared before lazyLoad is called, so a tryLazyLoad made from inside lazyLoad
                // does not load a second time.
                pendingLoad = false;
                lazyLoad();
            }
        }
    }

    protected void lazyLoad() {
    }

    protected void releaseData() {
    }

    protected abstract int getLayoutId();

    protected void readArguments(Bundle bundle) {
    }

    protected abstract boolean usesRealm();

    protected boolean needsStatusBarPadding() {
        return false;
    }

    /**
     * Only sets the result on the host activity; finishing it is left to finishActivity. Does
     * nothing once the fragment is detached.
     */
    public void setResultAndClose(int resultCode, Intent placeInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode, placeInfo);
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    public boolean isActivityGone() {
        Activity activity = getActivity();
        // Treats a detached fragment the same as a finishing activity.
        return activity == null || activity.isFinishing();
    }
}
