/*
 * Binds a list of found places to rows of the item_location_data layout, filling each row's name
 * and address views from its LocationData.
 */
package com.zenrimex.cyvabex.ui.location;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;

import java.util.List;

/**
 * One row per found place: its name and its address.
 */
public class LocationDataAdapter extends BaseQuickAdapter<LocationData, BaseViewHolder> {

    public LocationDataAdapter(List<LocationData> data) {
        super(R.layout.item_location_data, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationData item) {
        // A null name or address leaves that view without text.
        helper.setText(R.id.tv_current_name, item.getName())
                .setText(R.id.tv_current_address, item.getAddress());
    }
}
