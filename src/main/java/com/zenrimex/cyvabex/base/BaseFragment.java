package com.zenrimex.cyvabex.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvabex.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zenrimex.cyvabex.realm.RealmHelper;

import io.realm.Realm;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A fragment with its own layout, bound with ButterKnife while its view exists. Back presses
 * reach it through onBackPressed, which the host activity calls first.
 */
public abstract class BaseFragment extends com.zenrimex.cyvabex.common.BaseFragment {
    private Unbinder unbinder;
    /**
     * The page's Realm, open from onCreate to onDestroy.
     */
    protected Realm realm;

    protected abstract int getLayoutId();

    /**
     * Name of the page for analytics, or null for none.
     */
    public String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = RealmHelper.getRealm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (isFullScreen()) {
            // A full-screen page takes every touch, so the page below it can't be reached.
            view.setClickable(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getView() == null ? null : getView().findViewById(R.id.childContainer);
        if (sheet != null && sheet.getLayoutParams() instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
                && ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).getBehavior() instanceof BottomSheetBehavior) {
            BottomSheetBehavior.from(sheet).setDraggable(isSheetDraggable());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Called by the host activity on back; true means the fragment consumed it.
     */
    public boolean onBackPressed() {
        return handleBackPressed() || !isCancelable();
    }

    /**
     * True consumes the back press, e.g. while a request is running.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * False keeps the page open on back.
     */
    protected boolean isCancelable() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Whether the bottom sheet in the layout (id childContainer) can be dragged.
     */
    protected boolean isSheetDraggable() {
        return true;
    }
}
