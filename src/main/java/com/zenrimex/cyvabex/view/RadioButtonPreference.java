/*
 * Shows a preference row with a radio button and an optional membership badge. The checked state
 * and badge type live in this object and are pushed into the row's views each time the row is
 * bound. Clicking anywhere on the row forwards to the ClickListener. setChecked and setVipType
 * call notifyChanged only on a real change, which makes the list bind the row again.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.cyvabex.R;

public class RadioButtonPreference extends Preference {

    /**
     * Called for a click anywhere on the row. The preference never changes its checked state
     * itself; the caller must call setChecked.
     */
    public interface ClickListener {
        void onClick(RadioButtonPreference preference);
    }

    /**
     * The only source of the radio button's state; onBindViewHolder copies it into the button on
     * every bind.
     */
    private boolean checked;
    private ClickListener listener;
    /**
     * 1 shows the normal badge, 2 shows the kids badge, and any other value (0 by default) hides
     * it.
     */
    private int vipType;

    @SuppressWarnings("unused")
    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    @SuppressWarnings("unused")
    public RadioButtonPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.custom_preference_material);
        // Both layouts must contain radio_button and iv_vip, since onBindViewHolder uses those
        // lookups without null checks.
        setWidgetLayoutResource(R.layout.radio_button_preference_widget);
    }

    @SuppressWarnings("unused")
    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * One instance is shared by every bind. It reads listener at click time, so setClickListener
     * takes effect even for a row that is already bound.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onClick(RadioButtonPreference.this);
        }
    };

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;

        RadioButton button = view.findViewById(R.id.radio_button);
        button.setChecked(checked);

        view.setOnClickListener(clickListener);

        ImageView ivVip = view.findViewById(R.id.iv_vip);
        if (isKidsVip()) {
            ivVip.setVisibility(View.VISIBLE);
            ivVip.setImageResource(R.drawable.ic_kids_vip);
        } else if (isVip()) {
            ivVip.setVisibility(View.VISIBLE);
            ivVip.setImageResource(R.drawable.ic_vip);
        } else {
            ivVip.setVisibility(View.GONE);
        }

        TextView tvSummary = view.findViewById(android.R.id.summary);
        // Empty title or summary views are set to GONE so they take no space in the row.
        tvSummary.setVisibility(TextUtils.isEmpty(getSummary()) ? View.GONE : View.VISIBLE);
        TextView tvTitle = view.findViewById(android.R.id.title);
        tvTitle.setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
    }

    public void setChecked(boolean checked) {
        // Equal values return early so notifyChanged() is not called.
        if (checked == this.checked) {
            return;
        }

        this.checked = checked;
        // notifyChanged makes the list bind the row again, which calls onBindViewHolder and
        // updates the radio button.
        notifyChanged();
    }

    public boolean isVip() {
        return vipType == 1;
    }

    public boolean isKidsVip() {
        return vipType == 2;
    }

    public void setVipType(int vipType) {
        if (this.vipType == vipType) {
            return;
        }

        this.vipType = vipType;
        // Triggers a rebind in the same way as setChecked, so the badge is shown or swapped.
        notifyChanged();
    }
}
