/*
 * Binds the title TextView of PremiumDialog after the parent binding runs; findRequiredViewAsType
 * throws when that view is missing or has another type.
 */
package com.zenrimex.cyvabex.plus;

import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;

public class PremiumDialog_ViewBinding extends RxPurchaseDialog_ViewBinding {

    private PremiumDialog target;

    public PremiumDialog_ViewBinding(PremiumDialog target, View source) {
        super(target, source);
        this.target = target;
        target.mTvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTvTitle'", TextView.class);
    }
}
