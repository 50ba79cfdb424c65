package com.zenrimex.cyvabex.view.loopviewpager2;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a ViewPager2 that pages in a loop. With more than one item the pages are
 * [last, item 0 ... item n-1, first]: position 1 is the first real item, and the copies at either
 * end let the pager scroll past the last and the first item.
 */
public abstract class LoopViewPager2Adapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    private RecyclerView attachedView;

    public LoopViewPager2Adapter(int layoutResId, List<?> data) {
        super(layoutResId, wrap(data));
    }

    private static List<Object> wrap(List<?> data) {
        List<Object> pages = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return pages;
        }
        if (data.size() > 1) {
            pages.add(data.get(data.size() - 1));
        }
        pages.addAll(data);
        if (data.size() > 1) {
            pages.add(data.get(0));
        }
        return pages;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (attachedView == recyclerView) {
            attachedView = null;
        }
    }

    /**
     * Also works inside a ViewPager2, whose RecyclerView is reached only through attachment.
     */
    @Nullable
    @Override
    public View getViewByPosition(int position, @IdRes int viewId) {
        View view = super.getViewByPosition(position, viewId);
        if (view != null || attachedView == null) {
            return view;
        }
        RecyclerView.ViewHolder holder = attachedView.findViewHolderForLayoutPosition(position);
        if (!(holder instanceof BaseViewHolder)) {
            return null;
        }
        return ((BaseViewHolder) holder).getView(viewId);
    }
}
