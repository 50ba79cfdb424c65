/*
 * Shows an image chat message with a thumbnail and, for outgoing messages still in progress, a
 * percentage overlay. setMessage reads the image description from the call log's JSON content and
 * sizes the mask and image views to one computed thumbnail size. It then hands the local
 * thumbnail, the full local file and the remote URL to ImageLoader2.loadThumbnail. The progress
 * view is bound afterwards whether or not the JSON was read.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageHolder extends MessageHolder {

    @BindView(R.id.iv_image)
    ProgressImageView ivImage;
    @BindView(R.id.iv_mask)
    ImageView ivMask;
    @BindView(R.id.tvProgressPercentage)
    CallLogProgressTextView tvProgressPercentage;
    /**
     * Not bound by annotation. It is the base class's content view cast in the constructor, so
     * that view must be a CardView.
     */
    CardView cardView;

    ImageMessageHolder(View itemView, int viewType, RecyclerView rv) {
        super(itemView, viewType, rv);
        // The stroke drawable is the same for every message, so it is set once per holder.
        ivMask.setBackgroundResource(R.drawable.ic_message_media_stroke);
        cardView = (CardView) content;
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        try {
            JSONObject jsonObject = new JSONObject(callLog.getContent());
            // optString returns an empty string for an absent key, not null, so the loader always
            // receives non-null path and URL values.
            String originalUrl = ImageLoader2.normalizeUrl(jsonObject.optString("originalUrl"));
            String thumbnailLocalPath = jsonObject.optString("thumbnailLocalPath");
            String localPath = jsonObject.optString("localPath");
            // Missing size fields default to 0 dp. computeThumbnailSize turns the pixel values
            // into the final [width, height] used for both views and for the load.
            int expectedWidth = DensityUtils.dpToPx(getContext(), jsonObject.optInt("thumbnailWidth", 0));
            int expectedHeight = DensityUtils.dpToPx(getContext(), jsonObject.optInt("thumbnailHeight", 0));
            int[] imageSize = ImageLoader2.computeThumbnailSize(getContext(), expectedWidth, expectedHeight);
            int width = imageSize[0];
            int height = imageSize[1];

            // The mask and the image get identical sizes so the stroke overlay lines up with the
            // picture.
            ViewGroup.LayoutParams layoutParams = ivMask.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            ivMask.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams tempLayoutParams = ivImage.getLayoutParams();
            tempLayoutParams.width = width;
            tempLayoutParams.height = height;
            ivImage.setLayoutParams(tempLayoutParams);

            // A transparent card background means the card adds no fill behind the thumbnail.
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            ImageLoader2.loadThumbnail(thumbnailLocalPath,
                    width, height,
                    localPath, originalUrl,
                    ivImage);
        } catch (JSONException e) {
        }

        // Runs even when the JSON fails to parse, so the progress view always tracks the currently
        // bound log.
        tvProgressPercentage.setCallLogId(callLog.getLogId());
        tvProgressPercentage.setProgress(callLog.getProgress());
        // progress is shown only for outgoing messages in state 102 or 103 that are not yet complete
        tvProgressPercentage.setVisibility(callLog.isIncoming() ? View.GONE :
                ((callLog.getState() == 102 || callLog.getState() == 103) && callLog.getProgress() < 100 ? View.VISIBLE : View.GONE));
    }
}
