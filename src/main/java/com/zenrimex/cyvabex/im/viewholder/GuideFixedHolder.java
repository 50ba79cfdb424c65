/*
 * Shows a fixed guide card in the message list. The message content is a guide key that
 * GuideFinder resolves to a CallLogGuide, and the card shows that guide's title, summary and click
 * text.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.cyvabex.R;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.guide.CallLogGuide;
import com.zenrimex.cyvabex.calllog.guide.GuideFinder;
import com.cyvabex.ui.ThemeDrawables;

import java.util.Objects;

class GuideFixedHolder extends MessageHolder {

    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.tvSummary) TextView tvSummary;
    @BindView(R.id.tvClickText) TextView tvClickText;

    GuideFixedHolder(View itemView, int viewType, RecyclerView rv) {
        super(itemView, viewType, rv);
        // The colour depends only on the theme, not on the bound message, so it is applied once
        // per holder.
        tvClickText.setTextColor(ThemeDrawables.getThemeColor(itemView.getContext()));
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);
        // A key with no matching guide makes the null lookup result throw here.
        CallLogGuide guide = Objects.requireNonNull(GuideFinder.findGuideByKey(getContext(), callLog.getContent()));
        tvTitle.setText(guide.getTitle());
        tvSummary.setText(guide.getSummary());
        tvClickText.setText(guide.getClickText());
    }
}
