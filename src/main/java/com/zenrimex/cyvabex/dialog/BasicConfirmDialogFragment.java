/*
 * Shows a confirm dialog whose title, summary, button labels, colour, cancelability and optional
 * list come from its arguments Bundle. It reports the outcome on an optional PublishSubject: true
 * on confirm, false on cancel, and completion when the dialog is dismissed. A Parcelable
 * ConfirmDialogButtonClickFunction can gate confirmation. It returns an ObservableSource<Boolean>,
 * and only a true value reports and dismisses; an error is forwarded to the subject and also
 * dismisses. The subject must be set through setResultSubject before the user acts, because every
 * emit helper skips a null subject.
 */
package com.zenrimex.cyvabex.dialog;

import com.cyvabex.ui.ThemeDrawables;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogGetAdapterFunction;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class BasicConfirmDialogFragment extends BaseDialogFragment {

    @BindView(R.id.rootView) LinearLayout rootView;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.tvSummary) TextView tvSummary;
    @BindView(R.id.tvCancel) TextView tvCancel;
    @BindView(R.id.lbConfirm) ProgressLoadingButton lbConfirm;

    private ConfirmDialogButtonClickFunction buttonClickFunction;
    /**
     * Gets true, false or an error, then completion from onDismiss. While null, nothing is
     * reported.
     */
    private io.reactivex.subjects.PublishSubject<Boolean> resultSubject;

    @Override
    protected int getLayoutId() {
        return R.layout.basicConfirmDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 重建时不恢复，直接关闭
        if (savedInstanceState != null) {
            // resultSubject is a plain field set from outside, so on a recreated instance it
            // starts null again and could report nothing.
            dismiss();
            return;
        }

        // When "theme_color" is absent, the context's theme colour is used; it tints the confirm
        // button's raised background below.
        int defaultThemeColor = ThemeDrawables.getThemeColor(getContext());
        int themeColor = getArguments().getInt("theme_color", defaultThemeColor);
        String title = getArguments().getString("extra_title");
        // -1 marks "not given" for text size and horizontal margin, which leaves the layout's own
        // values in place; a caller cannot request exactly -1.
        float titleTextSize = getArguments().getFloat("extra_title_text_size", -1);
        int titleMarginHorizontal = getArguments().getInt("extra_title_margin_horizontal", -1);
        String summary = getArguments().getString("extra_summary");
        String confirm = getArguments().getString("extra_confirm");
        String cancel = getArguments().getString("extra_cancel");
        buttonClickFunction = getArguments().getParcelable("button_click_function");
        ConfirmDialogGetAdapterFunction getAdapterFunction = getArguments().getParcelable("extra_get_adapter");

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            if (titleTextSize != -1) {
                tvTitle.setTextSize(titleTextSize);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            if (titleMarginHorizontal != -1) {
                params.rightMargin = titleMarginHorizontal;
                params.leftMargin = titleMarginHorizontal;
            }
            // A title with no summary gets a 24dp bottom margin instead.
            if (TextUtils.isEmpty(summary)) {
                params.bottomMargin = DensityUtils.dpToPx(requireContext(), 24f);
            }
            tvTitle.setLayoutParams(params);
        }

        if (!TextUtils.isEmpty(summary)) {
            tvSummary.setText(summary);
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setMovementMethod(ScrollingMovementMethod.getInstance());
            // A summary with no title is kept at least 42dp tall.
            if (TextUtils.isEmpty(title)) {
                tvSummary.setMinHeight(DensityUtils.dpToPx(requireContext(), 42f));
            }
        }

        // The list is inserted at child index 2, after the root's first two children. Height 0
        // with weight 1 makes it take the leftover vertical space, so a long list shrinks to fit
        // rather than pushing other views out.
        if (getAdapterFunction != null && getAdapterFunction.getAdapter() != null) {
            RecyclerView rv = new RecyclerView(new ContextThemeWrapper(requireContext(), com.cyvabex.R.style.dialogTheme));
            rv.setLayoutManager(new FixLinearLayoutManager(requireContext()));
            rv.setAdapter(getAdapterFunction.getAdapter());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
            params.topMargin = DensityUtils.dpToPx(requireContext(), 4f);
            params.bottomMargin = DensityUtils.dpToPx(requireContext(), 16f);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            rv.setLayoutParams(params);
            rootView.addView(rv, 2);
        }

        lbConfirm.setText(confirm);
        // The cancel view is only made visible when a label is given.
        if (!TextUtils.isEmpty(cancel)) {
            tvCancel.setText(cancel);
            tvCancel.setVisibility(View.VISIBLE);
        }

        ViewCompat.setBackground(lbConfirm, ThemeDrawables.createRaisedButtonDrawable(requireContext(), themeColor));
        // Defaults to cancelable. The same flag decides whether a tap on the blank area cancels.
        setCancelable(getArguments().getBoolean("extra_cancelable", true));
    }

    @OnClick(R.id.blankView)
    public void onBlankClick() {
        if (isCancelable()) {
            onCancel();
        }
    }

    @OnClick(R.id.lbConfirm)
    public void onConfirm() {
        if (buttonClickFunction == null) {
            emitResult(true);
            dismiss();
            return;
        }
        // The dialog stays open until the function emits true; false values are dropped, and
        // showLoading/hideLoading can show progress meanwhile. An error is sent to the subject,
        // dismisses the dialog, and is then swallowed by onErrorResumeNext. Binding to
        // DESTROY_VIEW drops a result that arrives after the view is gone.
        Observable.just(this)
                .flatMap(this::createClickObservable)
                .filter(BasicConfirmDialogFragment::isTrue)
                .doOnNext(this::emitConfirm)
                .doOnNext(this::dismissOnResult)
                .doOnError(this::emitError)
                .doOnError(this::dismissOnError)
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private ObservableSource<Boolean> createClickObservable(BasicConfirmDialogFragment fragment) throws Exception {
        return buttonClickFunction.confirm(fragment);
    }

    private static boolean isTrue(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private void emitConfirm(Boolean aBoolean) throws Exception {
        emitResult(true);
    }

    private void dismissOnResult(Boolean aBoolean) throws Exception {
        dismiss();
    }

    private void dismissOnError(Throwable throwable) throws Exception {
        dismiss();
    }

    @OnClick(R.id.tvCancel)
    public void onCancel() {
        emitResult(false);
        dismiss();
    }

    /**
     * Lets a click function show progress on the confirm button and block cancel while it works;
     * hideLoading undoes both.
     */
    public void showLoading() {
        lbConfirm.showLoading();
        tvCancel.setEnabled(false);
    }

    public void hideLoading() {
        lbConfirm.hideLoading();
        tvCancel.setEnabled(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        completeResult();
    }

    /**
     * A back-press or outside cancel of the Dialog reports false; completion follows through
     * onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        emitResult(false);
    }

    private void emitResult(boolean result) {
        if (resultSubject != null) {
            resultSubject.onNext(result);
        }
    }

    private void completeResult() {
        if (resultSubject != null) {
            resultSubject.onComplete();
        }
    }

    private void emitError(Throwable e) {
        if (resultSubject != null) {
            resultSubject.onError(e);
        }
    }

    public io.reactivex.subjects.PublishSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<Boolean> resultSubject) {
        this.resultSubject = resultSubject;
    }

    /**
     * With cancel true, onCancel() reports false and dismisses. With cancel false, only onDismiss
     * runs, which completes the subject with no value. Either way the fragment is then removed. A
     * missing tag, or one naming another type, does nothing.
     */
    public static void dismissByTag(FragmentManager fragmentManager, String tag, boolean cancel) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof BasicConfirmDialogFragment) {
            if (cancel) {
                ((BasicConfirmDialogFragment) fragment).onCancel();
            } else {
                ((BasicConfirmDialogFragment) fragment).onDismiss(((BasicConfirmDialogFragment) fragment).getDialog());
            }
            fragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public String getPageName() {
        return "basicConfirm";
    }
}
