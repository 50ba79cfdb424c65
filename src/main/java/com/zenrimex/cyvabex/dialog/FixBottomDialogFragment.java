/*
 * Emulates a bottom sheet dialog as a plain fragment added to a container, by default
 * android.R.id.content. The subclass's layout is inflated into a view driven by
 * BottomSheetBehavior. The sheet starts hidden, expands after its first layout, and dims the root
 * view as it slides. The back key, taps outside, and hideSheet all move the sheet to STATE_HIDDEN,
 * and the callback for that state removes the fragment by its tag.
 */
package com.zenrimex.cyvabex.dialog;

import com.cyvabex.ui.ThemeDrawables;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ViewUtils2;
import com.cyvabex.R;

public abstract class FixBottomDialogFragment extends BaseFragment {

    @BindView(R.id.childContainer) InterceptKeyLinearLayout childContainer;

    private BottomSheetBehavior<LinearLayout> sheetBehavior;
    /**
     * Mirrors the behavior's hideable flag. When false, back and outside taps are ignored.
     */
    private boolean hideable = true;

    @Override
    protected final boolean isSheetDraggable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fixBottomDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (KeyboardUtils.isKeyboardShown(getActivity())) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup childContainer = view.findViewById(R.id.childContainer);
        // Inflated against the container for its layout params, but added separately because
        // attachToRoot is false.
        childContainer.addView(inflater.inflate(getChildLayoutId(), childContainer, false));
        return view;
    }

    protected abstract int getChildLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils2.setupRootView(requireView());
        sheetBehavior = BottomSheetBehavior.from(childContainer);
        // Starting hidden lets the first layout pass measure the child before it expands.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.addBottomSheetCallback(sheetCallback);
        childContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes this run once. Peek height equals the full measured
                // height, so collapsed and expanded match. It expands only if the state is still
                // hidden.
                childContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sheetBehavior.setPeekHeight(childContainer.getMeasuredHeight());
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        childContainer.setOnBackListener(this::onBackRequested);
    }

    @OnClick(R.id.outsideView)
    public void onTouchOutside() {
        onBackRequested();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a late STATE_HIDDEN could dismiss after the view is gone.
        sheetBehavior.removeBottomSheetCallback(sheetCallback);
    }

    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissFragment();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            final float slideDimAmount = 0.6f;
            final float alpha;
            // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded). At -0.5 the
            // alpha is 0.6 × 0.5 = 0.3; at 0, above 0, or NaN it stays 0.6.
            if (Float.isNaN(slideOffset) || slideOffset > 0) {
                alpha = slideDimAmount;
            } else {
                alpha = slideDimAmount * (slideOffset + 1);
            }
            int dimColor = ContextCompat.getColor(requireContext(), android.R.color.black);
            requireView().setBackgroundColor(ThemeDrawables.withAlpha(dimColor, alpha));
        }
    };

    public void onBackRequested() {
        if (!isHideable()) {
            return;
        }
        hideSheet();
    }

    public void hideSheet() {
        if (sheetBehavior != null && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    public void dismissFragment() {
        dismissByTag(getParentFragmentManager(), getTag());
    }

    public void setHideable(boolean hideable) {
        // Needs sheetBehavior, which is set in onViewCreated; an earlier call throws a
        // NullPointerException.
        this.hideable = hideable;
        sheetBehavior.setHideable(hideable);
    }

    public boolean isHideable() {
        return hideable;
    }

    public static <T extends FixBottomDialogFragment> T show(Context context, Class<T> clazz, FragmentManager fragmentManager, Bundle arguments) {
        return show(context, android.R.id.content, clazz, fragmentManager, clazz.getName(), arguments);
    }

    public static <T extends FixBottomDialogFragment> T show(Context context, Class<T> clazz, FragmentManager fragmentManager, String tag, Bundle arguments) {
        return show(context, android.R.id.content, clazz, fragmentManager, tag, arguments);
    }

    public static <T extends FixBottomDialogFragment> T show(Context context, int containerId, Class<T> clazz, FragmentManager fragmentManager, String tag, Bundle arguments) {
        // A fragment already under this tag is returned as is, and the new arguments are ignored.
        // The first overload uses the class name as its tag.
        T fragment = (T) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = (T) fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), clazz.getName());
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        // commitAllowingStateLoss still commits after state is saved, but such a commit can be
        // lost on restore.
        transaction.add(containerId, fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
