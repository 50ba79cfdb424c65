/*
 * Binds the four row views of a ringtone list item into the holder's fields and clears them again
 * on unbind. The constructor fails fast if any required view id is missing from the row layout.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class RingtoneAdapter$RingtoneViewHolder_ViewBinding implements Unbinder {
    private RingtoneAdapter.RingtoneViewHolder target;

    public RingtoneAdapter$RingtoneViewHolder_ViewBinding(RingtoneAdapter.RingtoneViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
        target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", RadioButton.class);
        target.vip = Utils.findRequiredViewAsType(source, R.id.vip, "field 'vip'", ImageView.class);
    }

    @Override
    public void unbind() {
        // unbind may run only once per binding: the target is cleared first, so a second call
        // throws instead of nulling the fields again.
        RingtoneAdapter.RingtoneViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.subTitle = null;
        target.radioButton = null;
        target.vip = null;
    }
}
