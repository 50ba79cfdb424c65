/*
 * Shows the user's avatar in the preference row's end widget frame, using the values last given to
 * setAvatar. Each bind replaces the frame's contents with a new 48 dp AvatarView, and for each
 * size a non-empty local path is used in place of the url.
 */
package com.cyvabex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * The account row that shows the user's avatar at its end. Local files are preferred over the
 * urls when present.
 */
public class CustomAvatarPreference extends Preference {
    private String uid;
    private String thumbnailUrl;
    private String hdAvatarUrl;
    private String hdAvatarLocal;
    private String thumbnailLocal;
    private String name;

    public CustomAvatarPreference(Context context) {
        super(context);
    }

    public CustomAvatarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(String uid, String thumbnailUrl, String hdAvatarUrl,
                          String hdAvatarLocal, String thumbnailLocal, String name) {
        this.uid = uid;
        this.thumbnailUrl = thumbnailUrl;
        this.hdAvatarUrl = hdAvatarUrl;
        this.hdAvatarLocal = hdAvatarLocal;
        this.thumbnailLocal = thumbnailLocal;
        this.name = name;
        // notifyChanged makes the list rebind this row, so onBindViewHolder runs again with the
        // new values.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        // Rows are recycled and rebound, so the old avatar is removed first. Without this, every
        // bind would add another one.
        widgetFrame.removeAllViews();
        AvatarView avatar = new AvatarView(getContext(), null);
        int size = DensityUtils.dpToPx(getContext(), 48f);
        widgetFrame.addView(avatar, new ViewGroup.LayoutParams(size, size));
        widgetFrame.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty treats null and "" alike. If setAvatar was never called, both sources
        // fall back to null urls.
        String large = TextUtils.isEmpty(hdAvatarLocal) ? hdAvatarUrl : hdAvatarLocal;
        String small = TextUtils.isEmpty(thumbnailLocal) ? thumbnailUrl : thumbnailLocal;
        // The remote hd url is passed on its own as well, even when a local file was chosen for
        // the large image.
        avatar.setAvatarWithDetails(uid, name, large, small, hdAvatarUrl, name);
    }
}
