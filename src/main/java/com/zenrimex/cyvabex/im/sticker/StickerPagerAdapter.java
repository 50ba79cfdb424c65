/*
 * Backs the sticker ViewPager with one page per sticker group, each page a grid RecyclerView of
 * that group's stickers. Groups are loaded once in the constructor, and a tap on any cell is
 * forwarded to the single OnStickerClickListener with the tapped Sticker. Pages are created and
 * removed as the ViewPager asks, with the page view itself serving as the page key.
 */
package com.zenrimex.cyvabex.im.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    private List<List<Sticker>> groups;
    private OnStickerClickListener listener;
    /**
     * Sets the grid width: 5 columns when true, 7 otherwise.
     */
    private boolean compact;

    public interface OnStickerClickListener {
        void onStickerSelected(Sticker sticker);
    }

    public StickerPagerAdapter(Context context, OnStickerClickListener listener, boolean compact) {
        this.listener = listener;
        // The XML is parsed here, on whichever thread constructs the adapter.
        this.groups = StickerHelper.loadStickerGroups(context);
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<Sticker> stickers = groups.get(position);
        // Inflated with attachToRoot false and added to the container explicitly below, so the
        // same view can be returned as the page key.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_pager_sticker, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), compact ? 5 : 7));
        StickerRecyclerAdapter stickerAdapter = new StickerRecyclerAdapter(stickers);
        stickerAdapter.setOnItemClickListener((adapter, view, i) -> onItemClick(adapter, view, i));
        recyclerView.setAdapter(stickerAdapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            // getItem resolves the position within the tapped page's own adapter, so the Sticker
            // comes from that page's group. Without a listener, taps are ignored.
            listener.onStickerSelected((Sticker) adapter.getItem(position));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the RecyclerView itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast back to View relies on that same key choice.
        container.removeView((View) object);
    }
}
