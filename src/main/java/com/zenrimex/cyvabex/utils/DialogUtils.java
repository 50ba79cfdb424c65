/*
 * Builds the app's dialogs: a blocking progress dialog, two alerts that send the user to a
 * settings page, a bottom-sheet list of strings and a bottom-sheet list of payment platforms.
 * buildPlatforms turns platform names into PlatformItem rows, which showPlatformSheet displays
 * through PlatformChoiceAdapter. On a tap, both sheets pass the row position to the caller's
 * listener and then dismiss themselves, so the position indexes the list the caller passed in.
 */
package com.zenrimex.cyvabex.utils;

import com.zenrimex.cyvabex.Permissions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.ui.sheet.BottomSheetAlertDialog;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

import java.util.List;

public class DialogUtils {

    /** Platform item data class for payment selection. */
    public static class PlatformItem {
        private int mIconRes;
        private String mTitle;
        /**
         * Holds a color resource, not a drawable: bindPlatform resolves it with
         * ContextCompat.getColor and tints the row's button with it.
         */
        private int mBackgroundRes;

        public PlatformItem(int iconRes, String title, int backgroundRes) {
            mIconRes = iconRes;
            mTitle = title;
            mBackgroundRes = backgroundRes;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getBackgroundRes() {
            return mBackgroundRes;
        }
    }

    /** Listener for platform selection. */
    public interface PlatformSelectListener {
        void onSelected(int position);

        void onCancel();
    }

    /** Listener for single choice selection. */
    public interface SingleChoiceListener {
        void onBottomSingleChoiceClicked(int position);
    }

    /** Single choice adapter. */
    private static class SingleChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        /**
         * Each string in the list becomes one row and is shown unchanged in text1.
         */
        SingleChoiceAdapter(List<String> choices) {
            super(R.layout.row_item_bottom_single_choice, choices);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindChoice(helper, item);
        }

        protected void bindChoice(BaseViewHolder helper, String content) {
            helper.setText(R.id.text1, content);
        }
    }

    /** Platform choice adapter. */
    static class PlatformChoiceAdapter extends BaseQuickAdapter<PlatformItem, BaseViewHolder> {

        PlatformChoiceAdapter(List<PlatformItem> platforms) {
            super(R.layout.row_item_platform_choice, platforms);
        }

        @Override
        protected void convert(BaseViewHolder helper, PlatformItem item) {
            bindPlatform(helper, item);
        }

        /**
         * Fills in the icon and name, then colors the row's button with the item's background
         * color.
         */
        protected void bindPlatform(BaseViewHolder helper, PlatformItem item) {
            helper.setImageResource(R.id.iv_platform_ic, item.getIconRes());
            helper.setText(R.id.tv_platform_name, item.getTitle());
            View llPlatform = helper.getView(R.id.btn_platform);
            ViewTintUtils.applyBackground(llPlatform, ContextCompat.getColor(helper.itemView.getContext(),
                    item.getBackgroundRes()));
        }
    }

    /**
     * Indeterminate and not cancelable by the user, so the caller must keep the returned dialog
     * and dismiss it itself.
     */
    public static Dialog showProgress(Context context, int resid) {
        Dialog dialog = ProgressDialog.show(context, null, context.getString(resid), true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showPermissionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Popup_not_granted)
                .setMessage(context.getString(R.string.Popup_not_granted_description_format,
                        MtcDelegate.getAppName()))
                .setPositiveButton(R.string.Enable, (dialog1, which) -> {
                    // A failure to open the app settings page is caught and printed, so tapping
                    // Enable cannot crash the click handler.
                    try {
                        Permissions.openAppSettings(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setCancelable(true).create().show();
    }

    /**
     * Opens a dialog that offers to open the settings page where the app may draw over other apps.
     */
    public static void showOverlayPermissionDialog(Context context) {
        // Has only an Enable button; because the dialog is cancelable, a back press just closes
        // it.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.enable_draw_overlays_settings_description,
                        MtcDelegate.getAppName()))
                .setPositiveButton(R.string.Enable, (dialog1, which) -> AppUtils.openDrawOverlaysSettings(context))
                .setCancelable(true).create().show();
    }

    /**
     * 显示底部单选弹窗
     */
    public static BottomSheetDialog showSingleChoiceSheet(Context context, List<String> list,
            final SingleChoiceListener listener) {
        // The layout's root must be a RecyclerView, because it is cast directly and used as the
        // whole sheet content.
        RecyclerView dialogView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.layout_bottom_single_choice, null);
        dialogView.setItemAnimator(new DefaultItemAnimator());
        dialogView.setLayoutManager(new FixLinearLayoutManager(context));
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(list);
        dialogView.setAdapter(adapter);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);
        dialog.show();
        adapter.setOnItemClickListener((adapter1, view, position) -> onSingleChoiceClicked(listener, dialog, adapter1, view, position));
        return dialog;
    }

    /**
     * The listener may be null; the sheet is still dismissed after any tap.
     */
    private static void onSingleChoiceClicked(final SingleChoiceListener listener,
            final BottomSheetDialog dialog, BaseQuickAdapter adapter1, View view, int position) {
        if (listener != null) {
            listener.onBottomSingleChoiceClicked(position);
        }
        dialog.dismiss();
    }

    /**
     * 显示支付平台选择弹窗
     */
    public static BottomSheetDialog showPlatformSheet(final Context context, final int titleResId,
            List<PlatformItem> platformItems, final PlatformSelectListener listener) {
        // BottomSheetAlertDialog supplies the title, list and negative button; only its
        // RecyclerView is configured here.
        final BottomSheetAlertDialog dialog = new BottomSheetAlertDialog(context);
        RecyclerView view = dialog.getRecyclerView();
        view.setItemAnimator(new DefaultItemAnimator());
        view.setLayoutManager(new FixLinearLayoutManager(context));
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once when the decoration is created. For example, 12 dp at density 2.0
            // gives (int)(24 + 0.5) = 24 px.
            private int offset = DensityUtils.dpToPx(context, 12);

            @Override
            public void getItemOffsets(final Rect outRect,
                    final View view,
                    final RecyclerView parent,
                    final RecyclerView.State state) {
                // Leave a gap above every item except the first one
                int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // The first row gets no gap, so n rows get n − 1 gaps of offset pixels.
                if (pos > 0) {
                    outRect.set(0, offset, 0, 0);
                }
            }
        });
        PlatformChoiceAdapter adapter = new PlatformChoiceAdapter(platformItems);
        adapter.setOnItemClickListener((adapter1, view1, position) -> onPlatformClicked(listener, dialog, adapter1, view1, position));
        // A platform tap dismisses the dialog rather than cancelling it, so it does not also fire
        // onCancel.
        dialog.setOnCancelListener(dialog1 -> onPlatformCancelled(listener, dialog1));
        dialog.setTitleRes(titleResId)
                .setAdapter(adapter)
                .setNegativeRes(R.string.Cancel)
                .show();
        return dialog;
    }

    private static void onPlatformClicked(final PlatformSelectListener listener,
            final BottomSheetAlertDialog dialog, BaseQuickAdapter adapter1, View view, int position) {
        // A null listener is allowed; the dialog is still dismissed.
        if (listener != null) {
            listener.onSelected(position);
        }
        dialog.dismiss();
    }

    private static void onPlatformCancelled(final PlatformSelectListener listener, DialogInterface dialog1) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Each name yields exactly one item, in input order, so positions from showPlatformSheet index
     * back into mPlatformNames. Names are matched exactly and case-sensitively. For ["wxpay",
     * "card", "amazon"], the result has three items. The middle one is a placeholder with -1
     * resources and a null title, created after an error is logged.
     */
    public static List<PlatformItem> buildPlatforms(final Context context, List<String> mPlatformNames) {
        // Returns a mutable list, so callers may add items to it or reorder it.
        List<PlatformItem> platformChoices = com.google.common.collect.Lists.newArrayList();
        for (String platform : mPlatformNames) {
            if ("alipay".equals(platform)) {
                platformChoices.add(
                        new PlatformItem(
                                R.drawable.ic_alipay,
                                context.getString(R.string.Alipay),
                                R.color.alipay_btn_background
                        ));
            } else if ("wxpay".equals(platform)) {
                platformChoices.add(
                        new PlatformItem(
                                R.drawable.ic_wechat,
                                context.getString(R.string.WeChat),
                                R.color.wxpay_btn_background
                        ));
            } else if ("googleplay".equals(platform)) {
                platformChoices.add(
                        new PlatformItem(
                                R.drawable.ic_google,
                                context.getString(R.string.google_pay),
                                R.color.google_btn_background
                        ));
            } else if ("amazon".equals(platform)) {
                platformChoices.add(
                        new PlatformItem(
                                R.drawable.ic_amazon,
                                context.getString(R.string.amazon_pay),
                                R.color.amazon_btn_background
                        ));
            } else if ("huaweipay".equals(platform)) {
                platformChoices.add(
                        new PlatformItem(
                                R.drawable.ic_huawei_pay,
                                context.getString(R.string.huawei_pay),
                                R.color.huawei_btn_background
                        ));
            }
            else {
                Logger.error("DialogUtils", "unknown platform name:" + platform);
                platformChoices.add(new PlatformItem(-1, null, -1));
            }
        }
        return platformChoices;
    }
}
