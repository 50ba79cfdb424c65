/*
 * A confirmation dialog whose title, summary, button labels, Cancel visibility and cancelability
 * all come from an argument Bundle built by createArguments; initViews copies them into views that
 * ButterKnife binds. show hands the class and Bundle to DialogFragmentShower and then stores the
 * caller's Callback on the fragment it returns. The OK button, the Cancel button, back and the
 * framework's cancel and dismiss hooks all report to that Callback. dismissFragment lets code that
 * holds only a FragmentManager and a tag close the dialog later.
 */
package com.zenrimex.cyvabex.call.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrimex.cyvabex.call.dialog.factory.DialogFragmentShower;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class BasicConfirmDialogFragment extends DialogFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_summary)
    TextView tvSummary;
    @BindView(R.id.tv_ok)
    TextView tvConfirm;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * Set only by show, after the fragment exists, and never put in the arguments, so a fragment
     * the framework recreates has none; every use checks for null.
     */
    private Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_basic_confirm, null);
        ButterKnife.bind(this, view);
        // initViews writes to the bound fields, so it must run after bind.
        initViews();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * The Cancel button goes through getDialog().cancel() and ends up here, as does back when the
     * dialog is cancelable. A cancelled dialog is then dismissed, so the callback gets onCancelled
     * followed by onDismissed.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @OnClick(R.id.tv_cancel)
    public void cancel() {
        // With no dialog the click does nothing, and no callback fires.
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }

    @OnClick(R.id.tv_ok)
    public void confirm() {
        // Confirm dismisses without cancelling, so onCancelled is not reported on this path;
        // onDismissed arrives through onDismiss.
        dismiss();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    private void initViews(){
        // getArguments() must be non-null. A missing "cancelable" key reads as false, so the
        // dialog is not cancelable unless the caller asks for it.
        setCancelable(getArguments().getBoolean("cancelable"));
        // createArguments never writes "theme_color", so the dialog uses the ThemeDrawables theme
        // color unless a caller adds that key to the Bundle.
        int themeColor = getArguments().getInt("theme_color", ThemeDrawables.getThemeColor(getContext()));
        String title = getArguments().getString(Intent.EXTRA_TITLE);
        String summary = getArguments().getString("summary");
        String text = getArguments().getString(Intent.EXTRA_TEXT);
        String cancelText = getArguments().getString("cancel_text");
        // Defaults to true, so a Bundle without this key shows the Cancel button.
        boolean showCancel = getArguments().getBoolean("cancel_visible", true);

        tvTitle.setText(title);
        tvConfirm.setText(text);
        // The summary is made visible only when it has text; otherwise it keeps the visibility the
        // layout gives it.
        if (!TextUtils.isEmpty(summary)) {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(summary);
        }
        // An empty or missing cancel text keeps the layout's own label.
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        if (!showCancel) {
            // INVISIBLE rather than GONE, with the height set to 16dp, so the hidden button still
            // leaves a 16dp gap. The cast requires tvCancel's parent to be a LinearLayout.
            tvCancel.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            lp.height = DensityUtils.dpToPx(getContext(), 16.0F);
            tvCancel.setLayoutParams(lp);
        }

        // The confirm button is tinted with the theme color and takes focus when the dialog opens.
        ViewTintUtils.applyBackground(tvConfirm, themeColor);
        FocusUtils.makeFocusable(tvConfirm);
        FocusUtils.requestFocusIfAllowed(tvConfirm);
    }

    /**
     * Uses the class name as the tag, so dismissFragment called with that name finds this dialog.
     */
    public static BasicConfirmDialogFragment show(FragmentActivity activity, Bundle bundle, Callback callback) {
        return show(activity, BasicConfirmDialogFragment.class.getName(), bundle, callback);
    }

    public static BasicConfirmDialogFragment show(FragmentActivity activity, String tag, Bundle bundle, Callback callback) {
        BasicConfirmDialogFragment fragment = DialogFragmentShower.showDialog(
                activity, BasicConfirmDialogFragment.class, activity.getSupportFragmentManager(), tag, bundle);
        // The callback is attached only after showDialog returns.
        fragment.callback = callback;
        return fragment;
    }

    public static Bundle createArguments(String title, String summary, String text, String cancelText, boolean showCancel, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TITLE, title);
        bundle.putString("summary", summary);
        bundle.putString(Intent.EXTRA_TEXT, text);
        bundle.putString("cancel_text", cancelText);
        bundle.putBoolean("cancel_visible", showCancel);
        bundle.putBoolean("cancelable", cancelable);
        return bundle;
    }


    /**
     * Does nothing unless the tag resolves to this class. With isCancel set, it goes through
     * cancel(), so onCancelled fires. Either way the fragment is then handed to the manager's
     * transaction.
     */
    public static void dismissFragment(FragmentManager manager, String tag, boolean isCancel) {
        Fragment f = manager.findFragmentByTag(tag);
        if (f instanceof BasicConfirmDialogFragment) {
            if (isCancel) {
                ((BasicConfirmDialogFragment) f).cancel();
            } else {
                ((BasicConfirmDialogFragment) f).dismiss();
            }
            // commit() runs the removal later, and it throws if the manager's state has already
            // been saved.
            manager.beginTransaction().remove(f).commit();
        }
    }

    /**
     * onCancelled follows the Cancel button or back. onDismissed follows every dismissal, including
     * after confirm.
     */
    public interface Callback {
        /**
         * Called after the OK button, once dismiss() has been requested.
         */
        void onConfirm();

        void onCancelled();

        void onDismissed();
    }

}
