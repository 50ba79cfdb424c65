/*
 * Shows per-minute call prices for one country passed in through start, lets the user pick a
 * top-up amount (three buttons) and a plan (premium or normal), and shows how many mobile and
 * landline minutes that amount buys. onCreate reads the country, loadPrices turns its first two
 * carriers into landline and mobile price strings and builds the carrier list adapter, and
 * setupViews then wires the buttons and sets the defaults. Each click changes only
 * selectedAmountIndex or selectedPlanIndex and calls updateSelection, which redraws the button
 * states, the adapter's price column and the minute counts from those two indices.
 */
package com.zenrimex.cyvabex.ui.out;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.model.CountryManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import java.util.ArrayList;

public class CountryPriceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by setupViews from amountButtonIds; index i of amountButtons, amountButtonIds and
     * amountValues refers to the same button, and selectedAmountIndex indexes all three.
     */
    private final TextView[] amountButtons = new TextView[3];
    private final int[] amountButtonIds = new int[]{
            R.id.tv_doolar_five,
            R.id.tv_doolar_ten,
            R.id.tv_doolar_twenty_five
    };
    /**
     * Dollar amounts per button; updateSelection multiplies the selected one by 100 before
     * dividing it by the per-minute price.
     */
    private final float[] amountValues = new float[]{
        5f, 10f, 25f
    };

    /**
     * Index 0 is premium and 1 is normal, the same mapping onClick and updateSelection use for
     * selectedPlanIndex.
     */
    private final TextView[] planButtons = new TextView[2];
    private final int[] planButtonIds = new int[]{
            R.id.tv_premium,
            R.id.tv_normal
    };

    @BindView(R.id.iv_flag)
    ImageView mIvFlag;
    @BindView(R.id.tv_world_credits)
    TextView mTvWorldCredits;
    @BindView(R.id.tv_mobile_price)
    TextView mTvMobilePrice;
    @BindView(R.id.tv_landline_price)
    TextView mTvLandlinePrice;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.tv_mobile_minutes)
    TextView mTvMobileMinutes;
    @BindView(R.id.tv_landline_minutes)
    TextView mTvLandlineMinutes;
    @BindView(R.id.view_divider)
    View mViewDivider;
    @BindView(R.id.ll_landline_price)
    ViewGroup mParentLanline;

    private int selectedPlanIndex;
    private int selectedAmountIndex;
    private OutCountry country;
    private String mobilePriceNormal;
    private String landlinePriceNormal;
    private String mobilePricePremium;
    private String landlinePricePremium;
    private CarrierAdapter adapter;

    /**
     * Passes the country as a Parcelable extra under the same key that onCreate reads back, so the
     * two keys must stay equal.
     */
    public static void start(Context context, OutCountry country) {
        Intent intent = new Intent(context, CountryPriceActivity.class);
        intent.putExtra("country", country);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_country_price;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the activity is started without the extra; the checks below then leave the title
        // empty, skip the flag and leave every price unset.
        country = getIntent().getParcelableExtra("country");
        UiUtils.setTitle(this, country != null ? country.name : "");
        // loadPrices must run before setupViews, because setupViews ends in updateSelection, which
        // needs the adapter and price strings that loadPrices sets.
        loadPrices();
        setupViews();
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    /**
     * An id outside the five buttons leaves both indices as they were, but the screen is still
     * redrawn.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_doolar_five) {
            selectedAmountIndex = 0;
        } else if (id == R.id.tv_doolar_ten) {
            selectedAmountIndex = 1;
        } else if (id == R.id.tv_doolar_twenty_five) {
            selectedAmountIndex = 2;
        } else if (id == R.id.tv_premium) {
            selectedPlanIndex = 0;
        } else if (id == R.id.tv_normal) {
            selectedPlanIndex = 1;
        }
        updateSelection();
    }

    /**
     * Uses the bound views, so they must already be set, and fills the button arrays that
     * updateSelection indexes.
     */
    private void setupViews() {
        mTvWorldCredits.setText(getString(com.cyvabex.R.string.World_Credits_to_format,
                country != null ? country.name : ""));
        if (country != null) {
            mIvFlag.setImageResource(CountryManager.getFlagResId(this, country.countryCode));
        }
        for (int i = 0; i < amountButtonIds.length; i++) {
            amountButtons[i] = findViewById(amountButtonIds[i]);
            amountButtons[i].setTextColor(ThemeDrawables.getButtonTextColorStateList(this));
            amountButtons[i].setOnClickListener(this);
            ViewCompat.setBackground(amountButtons[i], ThemeDrawables.createOutlinedButton(this));
        }
        for (int i = 0; i < planButtonIds.length; i++) {
            planButtons[i] = findViewById(planButtonIds[i]);
            planButtons[i].setOnClickListener(this);
            ViewCompat.setBackground(planButtons[i], ThemeDrawables.createHighlightOutlinedButton(this));
        }
        // Only the normal plan button gets the themed text colour state list; the premium button's
        // text colour is not set here.
        planButtons[1].setTextColor(ThemeDrawables.getButtonTextColorStateList(this));
        // Defaults to the second amount (10) and the premium plan before the first redraw.
        selectedAmountIndex = 1;
        selectedPlanIndex = 0;
        updateSelection();
        // Compares only the normal prices; when they match, the two rows collapse into one. With
        // fewer than two carriers both strings are null, TextUtils.equals treats them as equal,
        // and the landline row is hidden as well.
        setLandlineVisible(TextUtils.equals(mobilePriceNormal, landlinePriceNormal));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadPrices() {
        // Carrier 0 is taken as landline and carrier 1 as mobile; any further carriers appear only
        // in the list. With fewer than two carriers the four price strings stay null, and the
        // adapter is still built, possibly with a null list.
        ArrayList<OutCountry.Carrier> carriers = country != null ? country.carriers : null;
        if (carriers != null && carriers.size() >= 2) {
            landlinePriceNormal = CreditManager.formatCredit(carriers.get(0).normalPrice);
            mobilePriceNormal = CreditManager.formatCredit(carriers.get(1).normalPrice);
            landlinePricePremium = CreditManager.formatCredit(carriers.get(0).premiumPrice);
            mobilePricePremium = CreditManager.formatCredit(carriers.get(1).premiumPrice);
        }
        adapter = new CarrierAdapter(carriers);
    }

    private void updateSelection() {
        float selectedAmount = amountValues[selectedAmountIndex];
        for (int i = 0; i < amountButtons.length; i++) {
            amountButtons[i].setSelected(i == selectedAmountIndex);
        }
        for (int i = 0; i < planButtonIds.length; i++) {
            planButtons[i].setSelected(i == selectedPlanIndex);
        }
        adapter.setPremium(selectedPlanIndex == 0);
        // The button states and the adapter's plan are applied before this block, so they take
        // effect even when parsing fails here. A null price (fewer than two carriers) or an
        // unparsable one throws, the catch logs it, and the minute and price texts keep what they
        // showed before. Example: amount 10 and mobile price "3.2" give 1000 / 3.2 = 312.5, shown
        // as 313 minutes.
        try {
            String minutePrice = selectedPlanIndex == 0 ? mobilePricePremium : mobilePriceNormal;
            String landlinePrice = selectedPlanIndex == 0 ? landlinePricePremium : landlinePriceNormal;
            // Minutes the selected amount buys at the per-minute price, rounded up
            int mobileMinutes = (int) Math.ceil((selectedAmount * 100f) / Float.valueOf(minutePrice));
            int landlineMinutes = (int) Math.ceil((selectedAmount * 100f) / Float.valueOf(landlinePrice));
            mTvMobileMinutes.setText(getString(com.cyvabex.R.string.Purchase_minute_format, String.valueOf(mobileMinutes)));
            mTvLandlineMinutes.setText(getString(com.cyvabex.R.string.Purchase_minute_format, String.valueOf(landlineMinutes)));
            mTvMobilePrice.setText(getString(com.cyvabex.R.string.Price_minute_format, minutePrice));
            mTvLandlinePrice.setText(getString(com.cyvabex.R.string.Price_minute_format, landlinePrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // When true, the mobile row stands for landline too and the landline row is hidden
    private void setLandlineVisible(boolean visible) {
        mTvMobile.setText(visible ? R.string.Landline_and_mobile : R.string.Mobile);
        mViewDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
        mParentLanline.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "CountryPriceActivity";
    }

    private static class CarrierAdapter extends BaseQuickAdapter<OutCountry.Carrier, BaseViewHolder> {

        private boolean premium;

        CarrierAdapter(ArrayList<OutCountry.Carrier> data) {
            super(R.layout.layout_carrier_item, data);
        }

        /**
         * Rebinds every row so the price column switches between premium and normal prices;
         * updateSelection calls this on each redraw.
         */
        public void setPremium(boolean enabled) {
            premium = enabled;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder helper, OutCountry.Carrier item) {
            bindCarrier(helper, item);
        }

        /**
         * Shows the carrier name and its price for the current plan, formatted with the same
         * string as the summary prices.
         */
        protected void bindCarrier(BaseViewHolder helper, OutCountry.Carrier item) {
            helper.setText(R.id.tv_carrier_name, item.name).setText(R.id.tv_carrier_price,
                    mContext.getString(com.cyvabex.R.string.Price_minute_format, CreditManager.formatCredit(premium ? item.premiumPrice : item.normalPrice)));
        }
    }
}
