/*
 * Shows a three-page swipeable guide to the family feature, with a page indicator and a create
 * button that opens a family dialog. After the view is built, a one-shot layout listener sets the
 * fragment's top margin to the bottom of the host activity's toolbar. This means the fragment must
 * be hosted by FamilyHomeActivity, or the cast fails. The pager adapter inflates one text row per
 * string resource. The indicator is then attached to the pager.
 */
package com.zenrimex.cyvabex.ui.family;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.cyvabex.R;

public class FamilyGuideFragment extends LazyLoadFragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.pager_indicator)
    FixedCirclePageIndicator pageIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_family_guide;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once laid out, push the content below the host activity's toolbar.
        requireView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the margin is applied only once, not on
                // every later layout pass.
                ViewUtils.removeLayoutListener(requireView(), this);
                // The toolbar's bottom is 0 until it has been laid out, which is why this waits
                // for a global layout instead of running directly.
                ViewUtils.setTopMargin(getView(), ((FamilyHomeActivity) requireActivity()).getToolbarBottom());
            }
        });
        ViewTintUtils.applyBackground(view.findViewById(R.id.btn_create),
                ContextCompat.getColor(requireContext(), R.color.premium_family_color));
        viewPager.setAdapter(new PagerAdapter() {

            // Each entry is a string resource id, and the page count follows this array's length,
            // so adding an id adds a page.
            final int[] pageTexts = {
                    R.string.CyvaBex_Premium_Family_guide_text_first,
                    R.string.CyvaBex_Premium_Family_guide_text_second,
                    R.string.CyvaBex_Premium_Family_guide_text_third
            };

            @Override
            public int getCount() {
                return pageTexts.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The row is inflated with no parent so it isn't attached yet; it is added to the
                // container explicitly below.
                TextView view =
                        (TextView) View.inflate(container.getContext(), R.layout.row_item_family_guide, null);
                view.setText(pageTexts[position]);
                container.addView(view);
                // The view itself serves as the page key, so isViewFromObject can compare the two
                // by identity.
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object is the view returned by instantiateItem.
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter, so the indicator is attached to a pager that already has its
        // three pages.
        pageIndicator.setViewPager(viewPager);
    }

    @OnClick(R.id.btn_create)
    void createNew() {
        // The dialog is shown through the child fragment manager, which ties it to this fragment's
        // lifecycle, and it receives the "wallet" argument.
        BaseDialogFragment.show(requireContext(), FamilyDialog.class, getChildFragmentManager(),
                FamilyDialog.createArguments("wallet"));
    }
}
