/*
 * Shows a location message as a map picture with a place name and an optional address. setMessage
 * reads these and the coordinates from the JSON content, then gets a map image address sized to
 * the fixed dimensions and loads it with a placeholder.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessageHolder extends MessageHolder {

    @BindView(R.id.iv_image)
    ProgressImageView ivImage;
    @BindView(R.id.tv_location_name)
    TextView tvName;
    @BindView(R.id.tv_location_address)
    TextView tvAddress;

    /**
     * Field initializers run after the MessageHolder constructor returns, so getContext is called
     * on an already built holder. The picture is 240 by 110 dp, converted to pixels.
     */
    private int imageWidth = DensityUtils.dpToPx(getContext(), 240f);
    private int imageHeight = DensityUtils.dpToPx(getContext(), 110f);

    LocationMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
    }

    @Override
    public void setMessage(CallLog log, boolean selectMode) {
        super.setMessage(log, selectMode);

        // If the content is not valid JSON, the exception is swallowed and the views keep what
        // they showed before.
        try {
            JSONObject jsonObject = new JSONObject(log.getContent());
            String name = jsonObject.optString("name");
            String address = jsonObject.optString("address");
            // optDouble gives NaN for a missing coordinate, and optString gives an empty string
            // for a missing name or address.
            double latitude = jsonObject.optDouble("latitude");
            double longitude = jsonObject.optDouble("longitude");

            tvName.setText(name);
            if (!TextUtils.isEmpty(address)) {
                tvAddress.setText(address);
                tvAddress.setVisibility(View.VISIBLE);
            } else {
                // The address is cleared as well as hidden, so a reused holder shows no old text.
                tvAddress.setText(null);
                tvAddress.setVisibility(View.GONE);
            }
            Uri uri = Uri.parse(App.getInstance().getAppComponent().formatLocation(getContext(), latitude, longitude, imageWidth, imageHeight));
            ImageLoader2.loadUriWithPlaceholder(uri, getContext().getResources().getDrawable(R.drawable.location_placeholder), ivImage, imageWidth, imageHeight);
        } catch (JSONException ignored) {
        }
    }
}
