/*
 * Hosts two conference pages in a NoScrollViewPager: the screen-share page at index 0 and the main
 * conference page at index 1. onActivityCreated creates both child fragments once. Because the
 * instance is retained, it reuses them when the view is created again. It then starts on page 1
 * with swiping off. updateScreenShareState moves between the pages: only when someone else is
 * sharing does it show page 0, enable swiping and show the indicator. Self sharing and no sharing
 * both go back to page 1, locked.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.view.FixedCirclePageIndicator;
import com.zenrimex.cyvabex.view.NoScrollViewPager;
import com.cyvabex.R;

import java.util.List;

public class ConfMainFragment extends ConfBaseFragment {
    @BindView(R.id.viewPager)
    NoScrollViewPager mViewPager;
    @BindView(R.id.pager_indicator)
    FixedCirclePageIndicator mPagerIndicator;

    /**
     * Created on first use in onActivityCreated and kept by the retained instance, so each new
     * adapter gets the same two fragments.
     */
    private ConfFragment confFragment;
    private ConfScreenShareFragment screenShareFragment;

    public static ConfMainFragment newInstance() {
        return new ConfMainFragment();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_conference;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps confFragment and screenShareFragment set across an activity
        // rebuild.
        setRetainInstance(true);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling goes to the conference page alone; this relies on onActivityCreated having
        // run, since that is where confFragment is set.
        return confFragment.onBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (confFragment == null) {
            confFragment = ConfFragment.newInstance();
        }
        if (screenShareFragment == null) {
            screenShareFragment = ConfScreenShareFragment.newInstance();
        }
        // The order fixes the page indices: 0 is screen share and 1 is the conference.
        // setCurrentItem(0) and setCurrentItem(1) below depend on it.
        List<ConfBaseFragment> fragments = com.google.common.collect.Lists.newArrayList(new ConfBaseFragment[]{screenShareFragment, confFragment});
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new ConfPagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.setCurrentItem(1);
        mViewPager.setScrollEnabled(false);
        mPagerIndicator.setViewPager(mViewPager);
    }

    /**
     * With isSharing true and selfSharing false, the pager shows page 0 with the sharer's id, name
     * and overlay flag. With selfSharing true, the share page is given null, null and false, and
     * updateShareState then hides its video.
     */
    public void updateScreenShareState(boolean selfSharing, boolean isSharing, String participantId, String displayName, boolean needShowOverlay) {
        if (isSharing) {
            if (selfSharing) {
                mViewPager.setCurrentItem(1);
                mViewPager.setScrollEnabled(false);
                mPagerIndicator.setVisibility(View.GONE);
                screenShareFragment.updateShareState(null, null, false);
            } else {
                mViewPager.setCurrentItem(0);
                mViewPager.setScrollEnabled(true);
                mPagerIndicator.setVisibility(View.VISIBLE);
                screenShareFragment.updateShareState(participantId, displayName, needShowOverlay);
            }
        } else {
            // When nobody is sharing, the caller's id, name and flag still pass through; an empty
            // id hides the video, and, with the overlay flag set, also hides the loading panel.
            mViewPager.setCurrentItem(1);
            mViewPager.setScrollEnabled(false);
            mPagerIndicator.setVisibility(View.GONE);
            screenShareFragment.updateShareState(participantId, displayName, needShowOverlay);
        }
    }

    private class ConfPagerAdapter extends FragmentPagerAdapter {
        private List<ConfBaseFragment> fragments;

        ConfPagerAdapter(FragmentManager fm, List<ConfBaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances every time; FragmentPagerAdapter calls getItem
            // only for pages its manager does not already hold.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
