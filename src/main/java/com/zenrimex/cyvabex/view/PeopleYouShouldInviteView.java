/*
 * Builds a header from an inflated layout: a title and a horizontal RecyclerView whose adapter
 * reads cards straight from the given Realm results. A change listener on those results calls
 * refresh. refresh rewrites the title with the unread count read from the Realm and rebinds the
 * whole list. The caller supplies the results and the Realm.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.DarkModeHelper;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.realm.RecommendContact;
import com.cyvabex.R;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * List header with the people the user may know: a title with the unread count and a horizontal
 * row of recommendation cards, kept current by a change listener on the results.
 */
public class PeopleYouShouldInviteView extends FrameLayout {

    private final RealmResults<RecommendContact> recommends;
    private final Realm realm;
    private final TextView title;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public PeopleYouShouldInviteView(Context context, RealmResults<RecommendContact> recommends, Realm realm) {
        super(context);
        this.recommends = recommends;
        this.realm = realm;
        inflate(context, R.layout.layout_friends_header_recommends, this);
        title = findViewById(R.id.title);
        // The layout's close button is hidden, and each card hides its own close button too.
        findViewById(R.id.close).setVisibility(GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecommendCardView card = new RecommendCardView(parent.getContext(), null);
                card.setCloseVisible(false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(card) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((RecommendCardView) holder.itemView).setRecommendContact(recommends.get(position));
            }

            @Override
            public int getItemCount() {
                // Results that are no longer valid, such as those of a closed Realm, count as
                // empty, so onBindViewHolder is never asked to read them.
                return recommends.isValid() ? recommends.size() : 0;
            }
        };
        recyclerView.setAdapter(adapter);
        // This listener type gets no change set, so refresh rebinds every card rather than single
        // items.
        recommends.addChangeListener((RealmChangeListener<RealmResults<RecommendContact>>) results -> refresh());
        // Sets the title now, since the listener fires only on later changes.
        refresh();
    }

    private void refresh() {
        // The count is narrowed to int. A count of 0 or less shows the bare string, while 3 unread
        // appends " (3)".
        int unreadCount = (int) DarkModeHelper.getRecommendUnread(realm);
        String text = getContext().getString(R.string.People_you_may_know);
        title.setText(unreadCount > 0 ? text + " (" + unreadCount + ")" : text);
        adapter.notifyDataSetChanged();
    }
}
