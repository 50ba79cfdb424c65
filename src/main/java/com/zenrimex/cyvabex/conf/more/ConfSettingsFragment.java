/*
 * Shows the conference settings as a list whose title and toolbar come from BaseConfMoreFragment.
 * Each row is a plain string. A tap is mapped to a page by its position and opened through
 * ConfMoreActivity.showFragment.
 */
package com.zenrimex.cyvabex.conf.more;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.conf.im.ConfMoreActivity;
import com.zenrimex.cyvabex.conf.im.fragment.BaseConfMoreFragment;
import com.zenrimex.cyvabex.conf.im.fragment.ConfIMSetFragment;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.meeting.R;

import java.util.List;

/**
 * 会议设置页面: the settings of the conference, each row opening its page (the chat setting).
 */
public class ConfSettingsFragment extends BaseConfMoreFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    @Override
    protected String getTitle() {
        return getString(R.string.conf_settings);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_settings;
    }

    @Override
    public String getPageName() {
        return "confSettings";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        // The list holds a single row, the chat setting; the order here must match the positions
        // checked in onItemClick.
        SettingAdapter adapter = new SettingAdapter(Lists.newArrayList(getString(R.string.conf_menu_chat)));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 0 is the chat row and opens ConfIMSetFragment; taps on any other position do
        // nothing.
        if (position == 0) {
            ((ConfMoreActivity) requireActivity()).showFragment(new ConfIMSetFragment());
        }
    }

    private static class SettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        SettingAdapter(List<String> data) {
            // The platform's one-line row layout, whose only text view is android.R.id.text1,
            // which convert fills with the row string.
            super(android.R.layout.simple_list_item_1, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }
}
