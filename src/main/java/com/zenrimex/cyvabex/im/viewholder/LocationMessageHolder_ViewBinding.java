/*
 * Binds the map image, place name and address views of a location row onto LocationMessageHolder,
 * after the parent binding fills the shared message views.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

public class LocationMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private LocationMessageHolder target;

    public LocationMessageHolder_ViewBinding(LocationMessageHolder locationMessageHolder, View source) {
        super(locationMessageHolder, source);
        target = locationMessageHolder;
        // The map image uses the same iv_image id as image rows. Each lookup throws an exception
        // naming the field if its view is absent from the row or has another type.
        locationMessageHolder.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ProgressImageView.class);
        locationMessageHolder.tvName = Utils.findRequiredViewAsType(source, R.id.tv_location_name, "field 'tvName'", TextView.class);
        locationMessageHolder.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_location_address, "field 'tvAddress'", TextView.class);
    }
}
