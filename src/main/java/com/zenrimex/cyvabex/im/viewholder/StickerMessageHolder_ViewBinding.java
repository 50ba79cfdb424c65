/*
 * Binds the sticker holder's views after the base MessageHolder binding: the sticker view and the
 * text bubble are looked up by id and assigned. Utils.findRequiredViewAsType throws if either is
 * missing or has another type.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvabex.R;

public class StickerMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private StickerMessageHolder target;

    public StickerMessageHolder_ViewBinding(StickerMessageHolder target, View source) {
        super(target, source);
        this.target = target;
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.message_content_image_stickerImageView, "field 'lottieAnimationView'", LottieAnimationView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.message_content_text_tv, "field 'tvContent'", TextView.class);
    }
}
