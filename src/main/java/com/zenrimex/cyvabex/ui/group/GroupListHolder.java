/*
 * Finds the row's avatar and name views once, when the holder is made, and keeps them in
 * package-visible fields for the group list's adapter to fill; the click listener goes to
 * ClickableViewHolder.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.ClickableViewHolder;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

/**
 * A row of the group list: the group's avatar and name.
 */
public class GroupListHolder extends ClickableViewHolder {
    AvatarView avatarView;
    TextView tvName;

    public GroupListHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        avatarView = itemView.findViewById(R.id.avatar);
        tvName = itemView.findViewById(R.id.tv_name);
    }
}
