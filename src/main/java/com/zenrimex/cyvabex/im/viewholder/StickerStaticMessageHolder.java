/*
 * Shows a static sticker image. It loads a drawable resource named after the sticker file (without
 * its extension) when one exists, otherwise the sticker URL, and falls back to a failure image.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImStickerInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.sticker.StickerHelper;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.R;

public class StickerStaticMessageHolder extends MessageHolder {

    StickerStaticMessageHolder(View itemView, int type, RecyclerView recyclerView) {
        super(itemView, type, recyclerView);
        this.imageView = (ImageView) this.content;
    }

    private ImageView imageView;

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);
        ImStickerInfo info = GsonUtils.fromJson(callLog.getUserData(), ImStickerInfo.class);

        // getIdentifier returns 0 if no drawable has that name, so imageRes > 0 picks the bundled
        // image.
        int imageRes = getContext().getResources()
                .getIdentifier(StickerHelper.stripExtension(info.getFileName()), "drawable", getContext().getPackageName());
        // The Object casts give both branches of the conditional a single type for load.
        ImageLoader.with(getContext())
                .load(imageRes > 0 ? (Object) imageRes : (Object) StickerHelper.buildStickerUrl(info.getFileName()))
                .error(R.drawable.ic_im_stickers_failed)
                .into(imageView);
    }
}
