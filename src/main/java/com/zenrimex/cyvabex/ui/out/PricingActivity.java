/*
 * Lists every country from OutCountryManager with its name, dial code and flag, and opens
 * CountryPriceActivity for the tapped row. onCreate builds the adapter first and then attaches it
 * to the RecyclerView. The activity itself is the item click listener, so row taps come back to
 * onItemClick with the adapter and position.
 */
package com.zenrimex.cyvabex.ui.out;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.model.CountryManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;

public class PricingActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private PricingAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pricing;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Pricing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createAdapter();
        // createAdapter creates the adapter, so it must run first; in the reverse order
        // setupRecyclerView would attach a null adapter.
        setupRecyclerView();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OutCountry country = (OutCountry) adapter.getItem(position);
        // A null item is ignored, so the price screen never opens without a country.
        if (country == null) {
            return;
        }
        CountryPriceActivity.start(this, country);
    }

    private void createAdapter() {
        adapter = new PricingAdapter(OutCountryManager.getInstance().getCountries(this));
        // The click listener is set on the adapter here, before setupRecyclerView attaches it.
        adapter.setOnItemClickListener(this);
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "PricingActivity";
    }

    private static class PricingAdapter extends BaseQuickAdapter<OutCountry, BaseViewHolder> {
        PricingAdapter(ArrayList<OutCountry> data) {
            super(R.layout.item_price_country, data);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder helper = super.onCreateViewHolder(parent, viewType);
            // The themed background is set once per created holder rather than in convert, so
            // recycled rows keep it without redoing it on each bind.
            ViewCompat.setBackground(helper.itemView, ThemeDrawables.createListItemBackground(parent.getContext()));
            return helper;
        }

        @Override
        protected void convert(BaseViewHolder helper, OutCountry item) {
            bindCountry(helper, item);
        }

        /**
         * The flag resource comes from the country code, while the text next to the name shows the
         * dial code.
         */
        protected void bindCountry(BaseViewHolder helper, OutCountry item) {
            helper
                    .setText(R.id.tv_country_name, item.name)
                    .setText(R.id.tv_country_code, item.dialCode)
                    .setImageResource(R.id.iv_flag, CountryManager.getFlagResId(mContext, item.countryCode));
        }
    }
}
