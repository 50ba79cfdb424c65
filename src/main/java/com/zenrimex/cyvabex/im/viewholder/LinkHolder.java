/*
 * Shows a link card in the chat list. The log content is parsed from JSON into a parameters bean,
 * and its cover, title and summary fill one image and two text views after MessageHolder binds the
 * shared parts.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.cyvabex.R;

import java.util.Objects;

class LinkHolder extends MessageHolder {

    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSummary)
    TextView tvSummary;

    LinkHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
    }

    @Override
    public void setMessage(CallLog log, boolean selectMode) {
        super.setMessage(log, selectMode);

        // A null parse result makes requireNonNull throw, so binding stops before any view is
        // touched.
        ImSystemInfo.MtcImParametersKeyBean bean = Objects.requireNonNull(GsonUtils.fromJson(log.getContent(),
                ImSystemInfo.MtcImParametersKeyBean.class));

        ImageLoader2.loadUrl(getContext(),
                ImageLoader2.normalizeUrl(bean.getCover()), ivCover);
        tvTitle.setText(bean.getTitle());
        // A null or empty summary hides the line. The else branch must set VISIBLE again because a
        // reused holder may have hidden it.
        if (TextUtils.isEmpty(bean.getSummary())) {
            tvSummary.setVisibility(View.GONE);
        } else {
            tvSummary.setText(bean.getSummary());
            tvSummary.setVisibility(View.VISIBLE);
        }
    }
}
