/*
 * Builds a bottom-sheet dialog from the subclass's layout, binds its views with ButterKnife, and
 * sizes the sheet to its content or to the full screen when isFullHeight returns true. Once the
 * activity exists it runs initViews and then loadConfInfo, which resolves the ConfInfo passed
 * under "conf_info" to the instance ConfManager holds. Subscriptions registered through
 * addDisposable are tied to this fragment and disposed in onDestroyView.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;

public abstract class BaseConfBottomSheetFragment extends AppCompatDialogFragment {

    public ConfInfo confInfo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
        final View view = View.inflate(getContext(), getLayoutResId(), null);
        // Binding happens here, so the annotated fields are ready before initViews and
        // loadConfInfo use them.
        ButterKnife.bind(this, view);
        dialog.setContentView(view);

        // This is the Material container around the content. Its background is made transparent,
        // and full-height sheets force its height to MATCH_PARENT.
        View bottomSheet = dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_transparent));
            if (isFullHeight()) {
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // setContentView has already placed the view inside the sheet container, so its parent is
        // the view that carries the BottomSheetBehavior.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        ViewUtils.adjustDialogWidth(view);
        // This listener runs once. On the first layout pass it unregisters itself and sets the
        // peek height to the content's measured height, so the collapsed sheet shows all of it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(view, this);
                bottomSheetBehavior.setPeekHeight(view.getMeasuredHeight());
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs first so subclasses can style views before loadConfInfo fills them.
        initViews();
        loadConfInfo();
    }

    protected boolean isFullHeight() {
        return false;
    }

    protected void initViews() {

    }

    /**
     * Requires a ConfInfo under "conf_info". The instance ConfManager finds by its id is
     * preferred, so listeners a subclass attaches later go on that shared object. The parcelled
     * copy is used only when there is no match.
     */
    protected void loadConfInfo() {
        Bundle arguments = getArguments();
        assert arguments != null;
        ConfInfo tempConfInfo = arguments.getParcelable("conf_info");
        assert tempConfInfo != null;
        ConfInfo findConf = ConfManager.getInstance().findConfById(tempConfInfo.getId());
        confInfo = findConf != null ? findConf : tempConfInfo;
    }

    protected abstract int getLayoutResId();

    /**
     * Keeps the subscription until the view goes.
     */
    protected void addDisposable(Disposable disposable) {
        RxDisposables.addDisposable(this, disposable);
    }

    protected void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        RxDisposables.disposeAll(this);
        super.onDestroyView();
    }

    /**
     * Only fragments of this type are dismissed and removed; a missing tag or another fragment
     * type is ignored.
     */
    public static void removeConfFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof BaseConfBottomSheetFragment) {
            ((BaseConfBottomSheetFragment) fragment).dismiss();
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }
}
