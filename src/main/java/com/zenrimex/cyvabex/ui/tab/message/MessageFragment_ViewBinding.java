package com.zenrimex.cyvabex.ui.tab.message;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.AppResources;

public class MessageFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private MessageFragment target;

    public MessageFragment_ViewBinding(MessageFragment fragment, View source) {
        super(fragment, source);

        this.target = fragment;

        // Plain findViewById: mRightFragmentContainer is null on layouts without right_fragment,
        // unlike the recycler view below.
        fragment.mRightFragmentContainer = source.findViewById(AppResources.id.right_fragment);
        fragment.mRecyclerView = Utils.b(source, AppResources.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
