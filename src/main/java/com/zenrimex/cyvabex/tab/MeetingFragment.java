/*
 * Drives the meeting tab: it lists scheduled conference log entries from Realm and shows a
 * real-name certification label that the toolbar is placed after. On view creation the label is
 * first set from the status stored in the profile, then updated by a server refresh. The toolbar
 * is shifted once layout has given the label a width. Both Rx subscriptions end at DESTROY_VIEW,
 * and the live list results are kept in a field so onDestroyView can detach their listeners.
 */
package com.zenrimex.cyvabex.tab;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.conf.quick.list.ConfListUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.events.RealNameEvent;
import com.zenrimex.cyvabex.helpers.RealNameHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.settings.certification.CertificationState;
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.realm.RealmResults;
import io.realm.Sort;

public class MeetingFragment extends BaseTabFragment {

    @BindView(R.id.rcl_view)
    RecyclerView mRclView;
    @BindView(R.id.real_name_status)
    TextView mRealNameStatus;

    /**
     * Live Realm results from setUpList, kept so onDestroyView can remove their change listeners;
     * null until setUpList runs.
     */
    private RealmResults<ConfScheduledLog> scheduledLogs;

    protected String getTitle() {
        return getString(R.string.meeting_title);
    }

    protected boolean isFullScreen() {
        return true;
    }

    protected void loadData() {
    }


    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting;
    }

    /**
     * Returns 0, which is never a valid Android resource ID; the loading and error getters below
     * do the same.
     */
    protected int getEmptyViewRes() {
        return 0;
    }

    protected int getLoadingViewRes() {
        return 0;
    }

    protected int getErrorViewRes() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Real-name events from the app-wide bus go to onRealNameEvent until the view is
        // destroyed.
        RxBus.getInstance().observeType(RealNameEvent.class)
                .doOnNext(this::onRealNameEvent)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();

        JTProfileManager profileManager = JTProfileManager.getInstance(requireContext());
        int status = profileManager.getRealNameStatus();
        // Map the stored real-name status to the label state
        CertificationState state;
        switch (status) {
            case 0:
                state = CertificationState.none;
                break;
            case 1:
                state = CertificationState.UnderReview;
                break;
            case 2:
                state = CertificationState.NotVerified;
                break;
            // Any stored value other than 0, 1 or 2, such as 3 or -1, falls through to Verified.
            default:
                state = CertificationState.Verified;
                break;
        }
        setRealNameStatus(state);
        // The state from the certification server replaces the stored one; a failed refresh keeps it.
        RealNameHelper.Companion.getInstance().refreshCertificationStatus(requireContext())
                .compose(RxTransformers.applySchedulers())
                .doOnNext(request -> setRealNameStatus(request.getFirst()))
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();

        // Once laid out, move the toolbar to start right after the real-name label
        mRealNameStatus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the margin change run only on the first layout
                // pass, so the relayout that setLayoutParams triggers does not run it again.
                ViewUtils.removeLayoutListener(mRealNameStatus, this);

                final int[] loc = new int[]{0, 0};
                mRealNameStatus.getLocationInWindow(loc);
                Toolbar toolbar = view.findViewById(R.id.toolbar);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                // The label's window x plus its width is where it ends, e.g. x 24 and width 120
                // give a margin of 144; the cast requires the toolbar's parent to be a
                // FrameLayout.
                lp.leftMargin = loc[0] + mRealNameStatus.getWidth();
                // On API 17 and later the start margin is set too, so the layout-direction-aware
                // margin matches the left one.
                if (AndroidVersion.isApi17OrLater()) {
                    lp.setMarginStart(lp.leftMargin);
                }
                toolbar.setLayoutParams(lp);
            }
        });
    }

    private void onRealNameEvent(RealNameEvent event) throws Exception {
        loadData();
    }

    @Override
    protected void setUpList() {
        super.setUpList();
        // Keeps entries with state below 100, type 0 and a start time at or after the helper's
        // query start, earliest first.
        scheduledLogs = realm.where(ConfScheduledLog.class)
                .lessThan("state", 100)
                .greaterThanOrEqualTo("startTime", ConfScheduledHelper.getQueryStartTime())
                .equalTo("type", Integer.valueOf(0))
                .sort("startTime", Sort.ASCENDING)
                .findAll();
        ConfListUtils.setup(this, mRclView, scheduledLogs, 3);
    }

    @Override
    public void onDestroyView() {
        // Detaches every change listener from the live results before the base teardown; setUpList
        // must have set scheduledLogs by now.
        scheduledLogs.removeAllChangeListeners();
        super.onDestroyView();
    }

    public String getPageName() {
        return "meeting";
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_MEETING;
    }

    /**
     * Only Verified selects the label and shows the verified text; none, UnderReview and
     * NotVerified all show the unverified text unselected, e.g. stored status 1 gives UnderReview
     * and so the unverified label.
     */
    public void setRealNameStatus(CertificationState status) {
        boolean selected = CertificationState.Verified == status;
        mRealNameStatus.setVisibility(View.VISIBLE);
        mRealNameStatus.setSelected(selected);
        mRealNameStatus.setText(selected ? R.string.real_name_verified : R.string.real_name_unverified);

    }

    /**
     * Reached through the binding's debounced click listener.
     */
    @OnClick(R.id.real_name_status)
    void onRealNameClicked(){
        RealNameHelper.Companion.getInstance().openRealName(requireContext());
    }
}
