/*
 * Binds sticker chat messages. The sticker info parsed from the log's user data selects a Lottie
 * animation from a raw resource or URL, or a still image from a drawable resource or URL. Both
 * kinds are shown in the same LottieAnimationView. When neither a resource nor a URL is found, the
 * message text is shown in a bubble instead. setContentVisible keeps exactly one of the two views
 * visible.
 */
package com.zenrimex.cyvabex.im.viewholder;

import com.zenrimex.cyvabex.utils.Logger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrimex.cyvabex.bean.ImStickerInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.sticker.StickerUtils;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.ui.ColorUtils;
import com.cyvabex.R;

public class StickerMessageHolder extends MessageHolder {
    @BindView(R.id.message_content_image_stickerImageView)
    LottieAnimationView lottieAnimationView;
    @BindView(R.id.message_content_text_tv)
    TextView tvContent;

    StickerMessageHolder(View itemView, int viewType, RecyclerView recyclerView) {
        super(itemView, viewType, recyclerView);
        lottieAnimationView.setFailureListener(this::onLoadFailed);
        // View type 17 gets the primary bubble background; every other view type gets the
        // secondary one.
        ViewCompat.setBackground(tvContent, viewType == 17 ? ColorUtils.getPrimaryBubble(getContext()) : ColorUtils.getSecondaryBubble(getContext()));
    }

    private void onLoadFailed(Throwable e) {
        // Marks the content as failed. setMessage resets it to modeNone, so a recycled row does not
        // keep the failed mark.
        content.setTag(modeTag);
        Logger.errorWithException("StickerDynamicMessageHolder", "load fail", e);
    }

    @Override
    public void setMessage(CallLog log, boolean selectMode) {
        super.setMessage(log, selectMode);
        content.setTag(modeNone);
        ImStickerInfo imStickerInfo = GsonUtils.fromJson(log.getUserData(), ImStickerInfo.class);
        // Assertions are normally off at runtime on Android, so unparsable user data makes the
        // next line throw NullPointerException.
        assert imStickerInfo != null;
        if (StickerUtils.isLottie(imStickerInfo.getFileName())) {
            // json
            int resId = getContext().getResources().getIdentifier(StickerUtils.getResourceName(imStickerInfo.getFileName()), "raw", getContext().getPackageName());
            // Any image request from an earlier bind is cleared before the view is reused for an
            // animation.
            ImageLoader.with(getContext()).clear(lottieAnimationView);
            // When isAnimating() is true the bind stops here and visibility is left as it was.
            if (lottieAnimationView.isAnimating()) {
                return;
            }
            if (resId > 0) {
                lottieAnimationView.setAnimation(resId);
                setContentVisible(true);
            } else if (!TextUtils.isEmpty(StickerUtils.getUrl(imStickerInfo.getFileName()))) {
                lottieAnimationView.setAnimationFromUrl(StickerUtils.getUrl(imStickerInfo.getFileName()));
                setContentVisible(true);
            } else {
                showTextContent(log);
            }
        } else {
            // image
            int resId = getContext().getResources().getIdentifier(StickerUtils.getResourceName(imStickerInfo.getFileName()), "drawable", getContext().getPackageName());
            // The still-image path falls back to text only when there is no drawable resource and
            // the URL is empty.
            if (resId <= 0 && TextUtils.isEmpty(StickerUtils.getUrl(imStickerInfo.getFileName()))) {
                showTextContent(log);
                return;
            }

            // A drawable id is used in preference to the URL; both are cast to Object so that one
            // load call accepts either.
            ImageLoader.with(getContext()).load(resId > 0 ? (Object) resId : (Object) StickerUtils.getUrl(imStickerInfo.getFileName())).placeholder(R.drawable.sticker_placeholder).into(lottieAnimationView);
            setContentVisible(true);
        }
    }

    private void showTextContent(CallLog log) {
        tvContent.setTextColor(MessageColors.getTextColor(getContext(), log));
        tvContent.setText(log.getContent());
        setContentVisible(false);
    }

    /**
     * true shows the sticker view and hides the text bubble; false does the reverse.
     */
    private void setContentVisible(boolean lottieVisible) {
        lottieAnimationView.setVisibility(lottieVisible ? View.VISIBLE : View.GONE);
        tvContent.setVisibility(lottieVisible ? View.GONE : View.VISIBLE);
    }
}
