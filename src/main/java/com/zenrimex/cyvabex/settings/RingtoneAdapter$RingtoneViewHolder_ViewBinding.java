package com.zenrimex.cyvabex.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.AppResources;

/**
 * Looks up each holder field by id in the ringtone_item row. That layout must contain title,
 * subtitle, radio_button and vip views of exactly these types.
 */
public class RingtoneAdapter$RingtoneViewHolder_ViewBinding implements Unbinder {
    private RingtoneAdapter.RingtoneViewHolder target;

    public RingtoneAdapter$RingtoneViewHolder_ViewBinding(RingtoneAdapter.RingtoneViewHolder target, View source) {
        this.target = target;

        target.title = Utils.b(source, AppResources.ViewIds.title, "field 'title'", TextView.class);
        target.subTitle = Utils.b(source, AppResources.ViewIds.subtitle, "field 'subTitle'", TextView.class);
        target.radioButton = Utils.b(source, AppResources.ViewIds.radio_button, "field 'radioButton'", RadioButton.class);
        target.vip = Utils.b(source, AppResources.ViewIds.vip, "field 'vip'", ImageView.class);
    }

}
