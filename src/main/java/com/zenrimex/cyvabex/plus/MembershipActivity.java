/*
 * Shows the wallet screen: expiry summaries for three subscription tiers, the out-call credit
 * balance, and tap areas that open purchase dialogs, the family screen or web pages. onCreate
 * fills the views from ProfileManager and CreditManager values, and onPostCreate asks for fresh
 * organization info and credits. The EventBus subscribers redraw the balance or the summaries
 * whenever change events arrive, and the activity stays registered on the bus from onCreate until
 * onDestroy. The static openers are also called from other screens, such as the out-call credit
 * dialog.
 */
package com.zenrimex.cyvabex.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.holder.CreditChangedEvent;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.ui.family.FamilyHomeActivity;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MembershipActivity extends BaseActivity {

    @BindView(R.id.tv_summary_premium)
    TextView mTvSummaryPremium;
    @BindView(R.id.tv_summary_plus)
    TextView mTvSummaryPlus;
    @BindView(R.id.tv_summary_family)
    TextView mTvSummaryPremiumFamily;
    @BindView(R.id.tv_out_balance)
    TextView mTvBalance;

    @Override
    public String getLogTag() {
        return "MembershipActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_membership;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Wallet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; until then the bus holds this activity, and
        // both subscriber methods write to bound views.
        EventBus.getDefault().register(this);
        updateSummaries();
        // Shows the currently formatted credit; the CreditChangedEvent subscriber replaces it each
        // time that event arrives.
        mTvBalance.setText(CreditManager.getFormattedCredit());
        // In paid mode the out-call card is removed from layout (GONE, not just hidden).
        if (App.isPaidMode()) {
            findViewById(R.id.cardView_outCall).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onErrorReturnItem turns a failed fetch into a plain FALSE item, so the handler-less
        // subscribe() never receives an error. The result is ignored here, and addDisposable
        // tracks the subscription.
        addDisposable(FamilyApi.fetchOrgInfo(this)
                .onErrorReturnItem(Boolean.FALSE)
                .subscribe());
        CreditManager.fetchCredits(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.v_points)
    void onStartCyvaBexPointsActivity() {
        openPointsWeb(this, this);
        EventTracker.trackEventPairs(this, "walletPointsClick");
    }

    @OnClick(R.id.v_premium)
    void onClickPremium() {
        BaseDialogFragment.show(this, PremiumDialog.class, getSupportFragmentManager(),
                PremiumDialog.isPurchasable("wallet"));
    }

    @OnClick(R.id.v_plus)
    void onClickPlus() {
        // Plus cannot be bought on top of Premium: a premium user only gets a toast and no dialog
        // opens.
        if (PremiumManager.isPremium(this)) {
            ToastUtils.showToast(this, R.string.premium_already_purchased);
            return;
        }
        BaseDialogFragment.show(this, PlusPurchaseDialog.class, getSupportFragmentManager(),
                PlusPurchaseDialog.isPurchasable("wallet"));
    }

    @OnClick(R.id.v_premium_family)
    void onClickPremiumFamily() {
        openActivity(this, FamilyHomeActivity.class);
    }

    @OnClick(R.id.v_cyvabex_out)
    void onStartWalletOutActivity() {
        openWalletWeb(this, this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so setText may run even when the event
     * is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCyvaBexOutCreditsChanged(@SuppressWarnings("unused") CreditChangedEvent marker) {
        mTvBalance.setText(CreditManager.getFormattedCredit());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
        // The branches are exclusive and familyDue wins: an update holding both familyDue and
        // premiumDue refreshes only the family text, and credits are refetched only on the premium
        // or plus branch. An update with none of these keys changes nothing.
        if (event.p.has("familyDue")) {
            updateFamilySummary();
        } else if (event.p.has("premiumDue") || event.p.has("plusDue")) {
            updateSummaries();
            CreditManager.fetchCredits(this);
        }
    }

    private void updateSummaries() {
        updateFamilySummary();
        updatePremiumSummary();
        updatePlusSummary();
    }

    private void updateFamilySummary() {
        long due = ProfileManager.getInstance(this).getMyFamilyDue();
        // A negative value means no own family due date, so the other one is shown
        if (due < 0) {
            due = ProfileManager.getInstance(this).getFamilyDue();
        }
        setExpireText(this, mTvSummaryPremiumFamily, due, R.string.CyvaBex_Premium_Family_description);
    }

    private void updatePremiumSummary() {
        long due = ProfileManager.getInstance(this).getPremiumDue();
        setExpireText(this, mTvSummaryPremium, due, R.string.CyvaBex_Premium_description);
    }

    private void updatePlusSummary() {
        long due = ProfileManager.getInstance(this).getPlusDue();
        setExpireText(this, mTvSummaryPlus, due, R.string.CyvaBex_Plus_description);
    }

    /**
     * due is compared with System.currentTimeMillis(), so it is read as epoch milliseconds. A due
     * later than now shows expire_date with the date in the default locale's format; a past, equal
     * or negative due, such as -1, shows the tier description instead.
     */
    private static void setExpireText(Context context, TextView tv, long due, int textId) {
        long now = System.currentTimeMillis();
        String text;
        if (due > now) {
            text = context.getString(R.string.expire_date,
                    SimpleDateFormat.getDateInstance().format(new Date(due)));
        } else {
            text = context.getString(textId);
        }
        tv.setText(text);
    }

    /**
     * Opens a bundled asset page rather than a remote URL, with cyvaBexCode=3 passed as a query
     * parameter.
     */
    public static void openMembershipWeb(Context context, Object obj) {
        BridgeWebViewActivity.start(context, obj, "file:///android_asset/membership/index.html?cyvaBexCode=3");
    }

    /**
     * Opens the out-call top-up page; the credit dialog's top-up button also routes here.
     */
    public static void openWalletWeb (Context context, Object obj) {
        BridgeWebViewActivity.start(context, obj, BaseWebViewActivity.OUTCALL_URL);
    }

    public static void openPointsWeb(Context context, Object obj) {
        BridgeWebViewActivity.start(context, obj, BaseWebViewActivity.POINTS_URL);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MembershipActivity.class));
    }
}
