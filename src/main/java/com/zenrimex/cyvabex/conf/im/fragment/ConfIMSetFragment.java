/*
 * Conference settings page for choosing the chat mode from a single-choice list. The current mode
 * from confInfo becomes both the starting and the selected row index. Tapping a row moves the
 * check mark and rebuilds the options menu. The Done item there stays disabled until the selection
 * differs from the starting value. Done hands the chosen index to ConfManager and goes back.
 */
package com.zenrimex.cyvabex.conf.im.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.meeting.R;

import java.util.List;
import java.util.Objects;

/**
 * 会议中消息设置页面
 */

public class ConfIMSetFragment extends BaseConfMoreFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.set_recycler_view)
    RecyclerView recyclerView;

    /**
     * Chat mode when the page opened; compared with selectedIndex to decide whether Done is
     * enabled.
     */
    private int initialIndex;
    /**
     * Row index currently checked; it is also the value passed to ConfManager as the mode, so row
     * order must match mode values.
     */
    private int selectedIndex;

    @Override
    protected String getTitle() {
        return getString(R.string.conf_menu_chat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_im_set;
    }

    @Override
    public String getPageName() {
        return "confIM";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the base setup, both indices take the current chat mode, so Done starts disabled.
        super.onViewCreated(view, savedInstanceState);

        // 当前消息设置
        selectedIndex = initialIndex = confInfo.getChatMode();

        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        // The adapter keeps its own copy of the selected row for drawing the check mark;
        // onItemClick keeps that copy and selectedIndex in step.
        ConfIMSetAdapter confIMSetAdapter = new ConfIMSetAdapter(Lists.newArrayList(new String[]{}), selectedIndex);
        recyclerView.setAdapter(confIMSetAdapter);
        confIMSetAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 2 is the shared key that onPrepareOptionsMenu and onOptionsItemSelected look
        // for.
        menu.add(0, 2, 0, R.string.conf_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem settingMenu = menu.findItem(2);
        if (settingMenu != null) {
            // E.g. opening with mode 1 and tapping row 0 enables Done; tapping row 1 again
            // disables it.
            settingMenu.setEnabled(selectedIndex != initialIndex);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2) {
            // The mode is saved only here, and selectedIndex is passed directly as the mode value.
            ConfManager.getInstance().setIMSetting(selectedIndex);
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConfIMSetAdapter confIMSetAdapter = (ConfIMSetAdapter) adapter;
        confIMSetAdapter.setSelectedPosition(position);
        // The old row is refreshed before selectedIndex moves, so it redraws unchecked; the new
        // row then redraws checked. Going from 0 to 2 rebinds rows 0 and 2.
        adapter.notifyItemChanged(selectedIndex);
        selectedIndex = position;
        adapter.notifyItemChanged(selectedIndex);
        // Makes the menu be prepared again, so Done's enabled state follows the new choice.
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Single-choice list of text rows; selectedPosition is a data index, not an adapter position.
     */
    private static class ConfIMSetAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        int selectedPosition;

        ConfIMSetAdapter(List<String> data, int initPosition) {
            super(R.layout.item_conf_im_set, data);
            this.selectedPosition = initPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Gives each new row's CheckedTextView a two-state check mark: a copy tinted with the
         * primary color when checked, the unchecked image otherwise. The checked state is added
         * first because StateListDrawable uses the first matching entry, and the empty state set
         * matches every state.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
            CheckedTextView checkedTextView = (CheckedTextView) baseViewHolder.getView(R.id.text);
            if (checkedTextView != null) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                Drawable normal = DrawableUtils.tintDrawableCopy(Objects.requireNonNull(AppCompatResources.getDrawable(mContext, R.drawable.checked_btn_multi_checkable)), ColorUtils2.getColor(mContext, R.color.colorPrimary));
                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, normal);
                Drawable highlight = AppCompatResources.getDrawable(mContext, R.drawable.unchecked_btn_multi_checkable);
                stateListDrawable.addState(new int[]{}, highlight);
                checkedTextView.setCheckMarkDrawable(stateListDrawable);
            }
            return baseViewHolder;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            convertText(helper, item);
        }

        protected void convertText(BaseViewHolder helper, String item) {
            // Adds the header count because getAdapterPosition includes header rows; with one
            // header, data item 0 sits at adapter position 1.
            helper.setChecked(R.id.text, helper.getAdapterPosition() == selectedPosition + getHeaderLayoutCount())
                .setText(R.id.text, item);
        }

    }

}
