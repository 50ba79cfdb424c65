/*
 * Plays animated sticker messages with Lottie. It prefers a raw resource bundled with the app
 * whose name matches the sticker file name without its extension, and otherwise loads the
 * animation from a URL built from that file name. A load failure sets the content view's tag to
 * modeTag and logs the error.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImStickerInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.sticker.StickerHelper;
import com.zenrimex.cyvabex.utils.Logger;

public class StickerDynamicMessageHolder extends MessageHolder {

    StickerDynamicMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        this.animationView = (LottieAnimationView) this.content;
        // The listener is set once per holder, so it stays in place across rebinds.
        animationView.setFailureListener(this::onLoadFailed);
    }

    private LottieAnimationView animationView;

    private void onLoadFailed(Throwable e) {
        content.setTag(modeTag);
        Logger.errorWithException("StickerDynamicMessageHolder", "load fail", e);
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);
        // The tag is reset on every bind, so a failure recorded for an earlier message does not
        // stay on the recycled view.
        content.setTag(modeNone);
        ImStickerInfo info = GsonUtils.fromJson(callLog.getUserData(), ImStickerInfo.class);
        // getIdentifier returns 0 when no raw resource has that name, which selects the URL branch
        // below.
        int animationRes = getContext().getResources().getIdentifier(
                StickerHelper.stripExtension(info.getFileName()), "raw", getContext().getPackageName());
        // Nothing is loaded when animationView.isAnimating() returns true.
        if (!animationView.isAnimating()) {
            if (animationRes > 0) {
                animationView.setAnimation(animationRes);
            } else {
                animationView.setAnimationFromUrl(StickerHelper.buildStickerUrl(info.getFileName()));
            }
        }
    }
}
