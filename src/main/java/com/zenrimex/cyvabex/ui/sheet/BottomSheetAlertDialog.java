/*
 * Bottom sheet alert in builder style: setters record resource ids, texts or an adapter and return
 * the dialog, and show() fills the layout inflated in the constructor before displaying it. Each
 * section is hidden or filled depending on whether a value was set, and a resource id takes
 * precedence over text. The positive button dismisses and the negative button cancels, each after
 * calling its optional listener.
 */
package com.zenrimex.cyvabex.ui.sheet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyvabex.R;

public class BottomSheetAlertDialog extends BottomSheetDialog {

    /**
     * -1 means unset; any other value is used as a resource id in place of the matching text
     * field.
     */
    private int titleRes = -1, iconRes = -1, messageRes = -1, positiveRes = -1, negativeRes = -1;
    private String titleText, messageText, positiveText, negativeText;
    private RecyclerView.Adapter adapter;
    private View.OnClickListener positiveListener, negativeListener;

    private RecyclerView recyclerView;
    private View contentView;

    public BottomSheetAlertDialog(Context context) {
        super(context, R.style.BottomSheetDialog);
        // Inflated once, so every call to show() edits the same view tree.
        contentView = View.inflate(context, R.layout.bottom_sheet_dialog, null);
        recyclerView = contentView.findViewById(R.id.recycler_view);
    }

    @Override
    public void show() {
        // Example: with titleRes at -1 and titleText null or empty, the title panel is hidden and
        // iconRes is never applied.
        if (titleRes == -1 && TextUtils.isEmpty(titleText)) {
            contentView.findViewById(R.id.titlePanel).setVisibility(View.GONE);
        } else {
            TextView tvTitle = contentView.findViewById(R.id.title);
            if (titleRes != -1) {
                tvTitle.setText(titleRes);
            } else {
                tvTitle.setText(titleText);
            }
            if (iconRes != -1) {
                ImageView imageView = contentView.findViewById(R.id.title_icon);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(iconRes);
            }
        }

        if (messageRes == -1 && TextUtils.isEmpty(messageText)) {
            contentView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
        } else {
            TextView tvMessage = contentView.findViewById(R.id.message);
            if (messageRes != -1) {
                tvMessage.setText(messageRes);
            } else {
                tvMessage.setText(messageText);
            }
        }
        // customPanel is only ever made visible here; without an adapter it keeps the layout's own
        // visibility.
        if (adapter != null) {
            contentView.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        }

        if (positiveRes == -1 && TextUtils.isEmpty(positiveText)) {
            contentView.findViewById(R.id.btn_positive).setVisibility(View.GONE);
        } else {
            TextView positiveTv = contentView.findViewById(R.id.btn_positive);
            if (positiveRes != -1) {
                positiveTv.setText(positiveRes);
            } else {
                positiveTv.setText(positiveText);
            }
            // onPositiveClick runs the caller's listener, if any, and then dismisses.
            positiveTv.setOnClickListener(v -> onPositiveClick(v));
        }

        if (negativeRes == -1 && TextUtils.isEmpty(negativeText)) {
            contentView.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        } else {
            TextView negativeTv = contentView.findViewById(R.id.btn_negative);
            if (negativeRes != -1) {
                negativeTv.setText(negativeRes);
            } else {
                negativeTv.setText(negativeText);
            }
            negativeTv.setOnClickListener(v -> onNegativeClick(v));
        }
        // The content view is set before super.show() so the sheet opens with the filled layout.
        setContentView(contentView);
        super.show();
    }

    private void onPositiveClick(View view) {
        if (positiveListener != null) positiveListener.onClick(view);
        dismiss();
    }

    /**
     * cancel() rather than dismiss(), so the dialog's cancel callbacks also run for the negative
     * button.
     */
    private void onNegativeClick(View view) {
        if (negativeListener != null) negativeListener.onClick(view);
        cancel();
    }

    /**
     * Returns the same RecyclerView that receives the adapter in show().
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Setters return this, so calls can be chained before show().
     */
    public BottomSheetAlertDialog setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public BottomSheetAlertDialog setNegativeRes(int negativeRes) {
        this.negativeRes = negativeRes;
        return this;
    }

    public BottomSheetAlertDialog setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }
}
