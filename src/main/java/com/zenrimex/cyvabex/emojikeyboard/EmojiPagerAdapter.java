/*
 * Builds one ViewPager page per emoji group, each a grid RecyclerView of that group's emojis, and
 * passes a tapped emoji to the OnEmojiSelectedListener. The type-9 group holds recently used
 * emojis: setRecentEmojis swaps its list and marks a pending change. The scroll and drag states
 * supplied by the caller decide when refresh calls notifyDataSetChanged, and getItemPosition then
 * limits the rebuild to page 0.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.emojikeyboard.EmojiGroupProvider.EmojiGroup;
import com.cyvabex.R;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private List<EmojiGroup> emojiGroups;
    /**
     * May be null; taps are then ignored.
     */
    private OnEmojiSelectedListener listener;
    /**
     * 紧凑布局：每行 8 个表情，否则 15 个
     */
    private boolean compact;
    /**
     * 最近列表变更状态标识(避免多次刷新)
     */
    private boolean recentChanged;
    /**
     * 记录 ViewPage 是否滑动
     */
    private int scrollState;
    /**
     * ViewPage 是否被手指拖拽，依赖 scrollState 联合使用
     */
    private int dragState;

    /**
     * The groups are loaded once here; getCount and the page positions index this list.
     */
    public EmojiPagerAdapter(Context ctx, OnEmojiSelectedListener listener, boolean compact) {
        this.listener = listener;
        emojiGroups = EmojiGroupProvider.getEmojiGroups(ctx);
        this.compact = compact;
        this.recentChanged = false;
        this.scrollState = 0;
        this.dragState = 0;
    }

    @Override
    public int getCount() {
        return emojiGroups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiGroup group = emojiGroups.get(position);

        // Inflated without attaching, then added to the container by hand, since instantiateItem
        // must add the page itself.
        RecyclerView rvGroup = (RecyclerView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_emoji, container, false);
        rvGroup.setLayoutManager(new GridLayoutManager(container.getContext(), compact ? 8 : 15));
        EmojiRecyclerAdapter adapter = new EmojiRecyclerAdapter(group.emojis);
        adapter.setOnItemClickListener(this::onItemClick);

        // 类型 9 为最近使用的表情分组
        if (group.type == 9) {
            // The empty view appears when this group's list has no emojis.
            adapter.setEmptyView(View.inflate(container.getContext(), R.layout.layout_empty_recent_emoji_list, null));
        }

        rvGroup.setAdapter(adapter);
        // The tag stores the page index that getItemPosition reads back.
        rvGroup.setTag(position);
        container.addView(rvGroup);

        // The returned view serves as the page key, and isViewFromObject compares it by identity.
        return rvGroup;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            // Items are CharSequence because EmojiRecyclerAdapter is typed that way, so this cast
            // holds.
            listener.onEmojiSelected((CharSequence) adapter.getItem(position));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = (int) ((View) object).getTag();
        // After notifyDataSetChanged, only page 0 is destroyed and rebuilt from the current group
        // list; every other page keeps the adapter and list it was created with.
        if (position == 0) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 更新最近使用的表情
     */
    public void setRecentEmojis(List<CharSequence> emojis) {
        for (EmojiGroup group : emojiGroups) {
            if (group.type == 9) {
                // Replaces the list reference of the first type-9 group only; if there is no such
                // group, nothing changes.
                group.emojis = emojis;
                recentChanged = true;
                // UI 刷新
                refresh(false);
                break;
            }
        }
    }

    /**
     * 记录 ViewPage 是否滑动
     */
    public void setScrollState(int state) {
        this.scrollState = state;
        // UI 刷新
        refresh(false);
    }

    /**
     * ViewPage 是否被手指拖拽
     */
    public void setDragState(int state) {
        this.dragState = state;
        // UI 刷新
        refresh(false);
    }

    /**
     * 刷新 UI
     */
    public void refresh(boolean force) {
        // A refresh needs a pending change plus either force or a nonzero scrollState with
        // dragState 0. Example: setScrollState(2) with dragState 0 refreshes, while with
        // scrollState 0 the change waits. The flag is cleared first so later calls do not refresh
        // again.
        if (((this.scrollState != 0 && this.dragState == 0) || force) && recentChanged) {
            recentChanged = false;
            notifyDataSetChanged();
        }
    }

    /**
     * 是否包含最近的表情数据
     */
    public boolean hasRecentEmojis() {
        // Returns false when there is no type-9 group or when its list is empty.
        boolean contains = false;
        for (EmojiGroup group : emojiGroups) {
            if (group.type == 9) {
                contains = group.emojis.size() > 0;
                break;
            }
        }
        return contains;
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(CharSequence emoji);
    }
}
