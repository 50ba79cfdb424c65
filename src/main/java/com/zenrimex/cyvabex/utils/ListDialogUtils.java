package com.zenrimex.cyvabex.utils;

import com.zenrimex.cyvabex.Permissions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cyvabex.R;

import java.util.List;

/**
 * Builds the list dialogs: a plain list of texts, a titled list of items with icon and colour,
 * the contacts access notice and the failed friend request notice.
 */
public class ListDialogUtils {

    /** One row: an icon, a title and the colour resource the title is drawn in. */
    public static class ListDialogItem {
        private int mIconRes;
        private String mTitle;
        private int mColorRes;

        public ListDialogItem(int iconRes, String title, int colorRes) {
            mIconRes = iconRes;
            mTitle = title;
            mColorRes = colorRes;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getColorRes() {
            return mColorRes;
        }

        @Override
        public String toString() {
            return mTitle;
        }
    }

    /** Reports the position picked; onCancel runs when the dialog is cancelled instead. */
    public interface ListDialogListener {
        void onItemClick(int position);

        default void onCancel() {
        }
    }

    /**
     * Shows the texts as a list. A click reports its position and dismisses the dialog.
     */
    public static Dialog show(Context context, List<String> items, final ListDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), (dialog1, which) -> onItemClicked(listener, which))
                .setOnCancelListener(dialog1 -> onCancelled(listener))
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Shows the items under the title, each with its icon and in its colour.
     */
    public static Dialog show(Context context, int titleResId, List<ListDialogItem> items,
            final ListDialogListener listener) {
        ArrayAdapter<ListDialogItem> adapter = new ArrayAdapter<ListDialogItem>(context,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ListDialogItem item = getItem(position);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                view.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 12));
                if (item.getColorRes() != 0) {
                    view.setTextColor(ContextCompat.getColor(getContext(), item.getColorRes()));
                }
                return view;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setAdapter(adapter, (dialog1, which) -> onItemClicked(listener, which))
                .setOnCancelListener(dialog1 -> onCancelled(listener))
                .create();
        dialog.show();
        return dialog;
    }

    private static void onItemClicked(ListDialogListener listener, int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private static void onCancelled(ListDialogListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Tells that contacts can't be read and offers the app's settings page, where access is given.
     */
    public static Dialog showContactsAccessDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.Permission_contacts)
                .setMessage(R.string.Permission_content_contacts)
                .setPositiveButton(R.string.Settings, (dialog1, which) -> {
                    try {
                        Permissions.openAppSettings(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Tells that a friend request to the named person failed with the given code. Cancellable
     * decides whether a tap outside or Back closes the notice.
     */
    public static Dialog showRequestFailed(Activity activity, int code, boolean cancelable, String name) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(activity.getString(R.string.request_failed_please_try_again) + " (" + code + ")")
                .setPositiveButton(R.string.OK, null)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
