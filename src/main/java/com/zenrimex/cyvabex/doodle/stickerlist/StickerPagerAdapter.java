package com.zenrimex.cyvabex.doodle.stickerlist;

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

/**
 * The Class StickerPagerAdapter.
 *
 */
public class StickerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<StickerGroup> groups;
    private OnStickerClickListener listener;

    /**
     * Instantiates a new sticker pager adapter.
     *
     * @param context the context
     * @param listener  the on sticker click listener
     */
    public StickerPagerAdapter(Context context, OnStickerClickListener listener) {
        this.context = context;
        // Uses the cached list from StickerManager, so pages appear in the XML order of the
        // groups.
        this.groups = StickerManager.getGroups(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerGroup group = groups.get(position);
        RecyclerView rv = (RecyclerView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_pager_sticker, container, false);
        // Emoji pages use six columns and all other categories use four.
        rv.setLayoutManager(new GridLayoutManager(container.getContext(), "Emoji".equals(group.getCategory()) ? 6 : 4));
        StickerListRecyclerAdapter adapter = new StickerListRecyclerAdapter(group.getStickers());
        // Clicks go to the listener given at construction. With a null listener they are ignored.
        adapter.setOnItemClickListener(this::onItemClick);
        rv.setAdapter(adapter);
        // The RecyclerView itself is the page key. That is why isViewFromObject compares identity
        // and destroyItem casts the object back to a View.
        container.addView(rv);
        return rv;
    }

    /**
     * Handle on click event.
     *
     * @param adapter the adapter
     * @param view    the view
     * @param pos     the position
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
        if (listener != null) {
            // pos indexes the tapped page's own adapter, so it is relative to that group's
            // stickers.
            listener.onStickerClick((DoodleStickerItem) adapter.getItem(pos));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // title holds a string resource id looked up while the XML was parsed.
        return context.getString(groups.get(position).getTitle());
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Receives clicks on stickers shown in the pager.
     */
    public interface OnStickerClickListener {

        /**
         * On sticker click.
         *
         * @param sticker the sticker
         */
        void onStickerClick(DoodleStickerItem sticker);
    }
}
