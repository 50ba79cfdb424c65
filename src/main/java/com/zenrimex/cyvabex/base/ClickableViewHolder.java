/*
 * Holds a RecyclerView row, binds its views with ButterKnife and turns a tap anywhere on the row
 * into an ItemClickListener callback carrying the row's adapter position.
 */
package com.zenrimex.cyvabex.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected ItemClickListener listener;
    public View rootView;

    public ClickableViewHolder(View itemView) {
        this(itemView, null);
    }

    public ClickableViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);

        rootView = itemView;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A row that is being removed or is not yet laid out reports NO_POSITION, so the tap is
        // dropped; it is also dropped when no listener was given.
        final int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public Context getContext() {
        return rootView.getContext();
    }
}
