/*
 * Finds the unread dot and the loading bar by id and assigns them to the voice holder after the
 * base binding; a missing id throws, so both voice layouts must contain these views.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvabex.R;

public class VoiceMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private VoiceMessageHolder target;

    public VoiceMessageHolder_ViewBinding(VoiceMessageHolder target, View source) {
        super(target, source);

        this.target = target;

        target.mUnreadView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_dot_unread, "field 'mUnreadView'", ImageView.class);
        target.mPbLoading = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    }
}
