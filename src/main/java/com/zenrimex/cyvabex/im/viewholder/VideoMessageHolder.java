/*
 * Binds video message rows from JSON content. It sizes the thumbnail and its stroke mask to the
 * same dimensions, loads the local thumbnail, and sets the duration and size labels. The log's
 * processing flag, its state and whether the video file is readable decide whether pbCompress, the
 * percentage text, the size label, and a play or download icon are shown.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.format.FileSizeFormatter;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VideoLayout;
import com.cyvabex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessageHolder extends MessageHolder {
    @BindView(R.id.iv_mask)
    ImageView ivMask;

    @BindView(R.id.iv_image)
    VideoLayout videoLayout;

    @BindView(R.id.tvProgressPercentage)
    CallLogProgressTextView tvProgressPercentage;

    VideoMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        // The stroke background is set once here; each bind only resizes the mask.
        ivMask.setBackgroundResource(R.drawable.ic_message_media_stroke);
        cardView = (CardView) content;
    }

    CardView cardView;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        try {
            JSONObject obj = new JSONObject(callLog.getContent());

            // Duration is stored in seconds, so 12 becomes 12000 ms for formatDuration; a zero or
            // missing value falls back to the preformatted movieTime string.
            long duration = obj.optInt("duration") * 1000;
            String timeLabel = duration > 0 ? TimeUtils.formatDuration(getContext(), duration) : obj.optString("movieTime");

            long size = obj.optLong("size");
            // A zero or missing size falls back to movieSize; an empty label later shows
            // pbCompress and hides the size and the status icon.
            String sizeLabel = size > 0 ? FileSizeFormatter.format(size) : obj.optString("movieSize");

            String videoLocalPath = obj.optString("videoLocalPath");
            String thumbnailLocalPath = obj.optString("thumbnailLocalPath");

            // Stored thumbnail sizes are in dp. They are converted to px, then passed to
            // computeThumbnailSize, whose returned pair replaces both dimensions.
            int width = DensityUtils.dpToPx(getContext(), obj.optInt("thumbnailWidth", 0));
            int height = DensityUtils.dpToPx(getContext(), obj.optInt("thumbnailHeight", 0));

            int[] thumbnailSize = ImageLoader2.computeThumbnailSize(getContext(), width, height);
            width = thumbnailSize[0];
            height = thumbnailSize[1];

            // The mask and the video layout get identical sizes so the stroke lines up with the
            // thumbnail.
            ViewGroup.LayoutParams layoutParamsMask = ivMask.getLayoutParams();
            layoutParamsMask.width = width;
            layoutParamsMask.height = height;
            ivMask.setLayoutParams(layoutParamsMask);
            ViewGroup.LayoutParams layoutParamsImage = videoLayout.getLayoutParams();
            layoutParamsImage.width = width;
            layoutParamsImage.height = height;
            videoLayout.setLayoutParams(layoutParamsImage);
            cardView.setCardBackgroundColor(Color.TRANSPARENT);

            // The status icon is cleared first; the branches below set it again for this message.
            videoLayout.ivStatus.setImageResource(0);
            videoLayout.tvDuration.setText(timeLabel);
            // The thumbnail view and the progress text are both tied to this log's id.
            videoLayout.ivThumbnail.setCallLogId(callLog.getLogId());

            if (TextUtils.isEmpty(sizeLabel)) {
                videoLayout.pbCompress.setVisibility(View.VISIBLE);
            } else {
                videoLayout.pbCompress.setVisibility(View.GONE);
            }

            ImageLoader2.loadThumbnail(
                    thumbnailLocalPath,
                    width,
                    height,
                    null,
                    "",
                    videoLayout.ivThumbnail);

            tvProgressPercentage.setCallLogId(callLog.getLogId());
            tvProgressPercentage.setProgress(callLog.getProgress());
            // The percentage is shown only while the log is processing and its state is not 109.
            tvProgressPercentage.setVisibility(callLog.getState() == 109 || !callLog.isProcessing() ? View.GONE : View.VISIBLE);
            // No size label, or a log still processing, gives no icon and no size. Otherwise, an
            // unreadable local path shows the download icon with the size, and a readable one
            // shows the play icon. Example: size 0 and movieSize "" leave the label empty, so the
            // row shows pbCompress and no icon.
            if (TextUtils.isEmpty(sizeLabel) || callLog.isProcessing()) {
                videoLayout.ivStatus.setImageResource(0);
                videoLayout.tvSize.setVisibility(View.GONE);
            } else {
                if (!MessageManager.isReadableFileOrUrl(videoLocalPath)) {
                    videoLayout.ivStatus.setImageResource(R.drawable.im_video_download);
                    videoLayout.tvSize.setText(sizeLabel);
                    videoLayout.tvSize.setVisibility(View.VISIBLE);
                } else {
                    videoLayout.ivStatus.setImageResource(R.drawable.im_video_play);
                    videoLayout.tvSize.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the row keeps the values from its previous binding.
            e.printStackTrace();
        }
    }

}
