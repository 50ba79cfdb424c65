/*
 * Binds a live Realm collection of ServerGroup rows to a RecyclerView, showing each group's name
 * and avatar and sending row clicks to the listener given at construction. The avatar gets a
 * transition name built from the group id, so a shared-element transition can pair it with a view
 * keyed the same way for that group.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.zenrimex.cyvabex.base.ClickableViewHolder;
import com.zenrimex.cyvabex.base.RealmRecyclerAdapter;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.utils.ConversationKeys;
import com.cyvabex.R;

import io.realm.OrderedRealmCollection;

public class GroupListAdapter extends RealmRecyclerAdapter<ServerGroup, GroupListHolder> {

    private ClickableViewHolder.ItemClickListener clickListener;

    GroupListAdapter(OrderedRealmCollection<ServerGroup> data, ClickableViewHolder.ItemClickListener listener) {
        super(data, true, null);
        clickListener = listener;
    }

    @Override
    public GroupListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the same listener, so clicks from all rows report to one callback.
        return new GroupListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_group_list, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(GroupListHolder holder, int position) {
        ServerGroup group = getItem(position);
        holder.tvName.setText(group.getGroupName());
        holder.avatarView.setGroup(group);
        ViewCompat.setTransitionName(holder.avatarView, ConversationKeys.conversationKey(group.getGroupId()));
    }
}
