/*
 * Supplies a pager with one inflated feature card per list item, building each card on first
 * request and caching it by position so later requests and removals reuse the same view. Each card
 * shows the item's icon pushed down by a fixed top margin, a title, an optional background and
 * summary, and optionally white title text. One title resource is formatted with an argument, and
 * setSummaryArg can rewrite that title after its card exists.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvabex.R;

import java.util.List;

public class FeaturePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * The list size is read once in the constructor to size the view cache, so the list must keep
     * the same length afterwards.
     */
    private List<FeatureItem> features;
    /**
     * Holds one cached card per position. An entry is null until createItemView first builds it,
     * and entries are never cleared.
     */
    private View[] itemViews;
    private String summaryArg;
    private boolean useWhiteText;
    private int topMargin;

    FeaturePagerAdapter(List<FeatureItem> features, boolean useWhiteText, int topMargin) {
        this.features = features;
        this.itemViews = new View[features.size()];
        this.useWhiteText = useWhiteText;
        this.topMargin = topMargin;
    }

    /**
     * Stores the argument for cards built later, then rewrites page 5's title in place if that
     * card is already built. A card not yet built picks the argument up when createItemView
     * formats its title. Index 5 is fixed, so the list must hold at least six items.
     */
    void setSummaryArg(String summaryArg) {
        this.summaryArg = summaryArg;
        // Refresh the title of the page at index 5
        final View itemView = itemViews[5];
        if (itemView == null || itemView.getContext() == null) {
            return;
        }
        final FeatureItem featureItem = features.get(5);
        if (featureItem.getTitleRes() == R.string.CyvaBex_Out_service_summary1) {
            final String title = itemView.getContext().getString(featureItem.getTitleRes(), summaryArg);
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(title);
        }
    }

    @Override public int getCount() {
        return features.size();
    }

    @Override public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * The view itself is returned as the page key, which is what isViewFromObject compares
     * against.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container.getContext(), position);
        container.addView(view);
        return view;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // This goes through the cache, so it finds the same view instantiateItem added and removes
        // it while keeping it cached for reuse.
        View view = createItemView(container.getContext(), position);
        container.removeView(view);
    }

    private View createItemView(Context context, int position) {
        if (itemViews[position] != null) {
            return itemViews[position];
        }
        FeatureItem featureItem = features.get(position);
        final View featureView = View.inflate(context, R.layout.item_vip_feature, null);
        ImageView imageView = featureView.findViewById(R.id.iv_icon);
        imageView.setImageResource(featureItem.getIconRes());
        ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        imageLayoutParams.topMargin = topMargin;
        imageView.setLayoutParams(imageLayoutParams);
        // Only this title resource is formatted with summaryArg; every other title is a plain
        // string.
        final String title = featureItem.getTitleRes() == R.string.CyvaBex_Out_service_summary1
                ? context.getString(featureItem.getTitleRes(), summaryArg)
                : context.getString(featureItem.getTitleRes());
        ((TextView) featureView.findViewById(R.id.tv_title)).setText(title);
        if (useWhiteText) {
            ((TextView) featureView.findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
        }
        // A resource id of 0 means none, so the layout's own background or summary text stays.
        if (featureItem.getBackgroundRes() != 0) {
            featureView.findViewById(R.id.ll_feature).setBackgroundResource(featureItem.getBackgroundRes());
        }
        if (featureItem.getSummaryRes() != 0) {
            ((TextView) featureView.findViewById(R.id.tv_summary)).setText(featureItem.getSummaryRes());
        }
        itemViews[position] = featureView;
        return featureView;
    }

}
