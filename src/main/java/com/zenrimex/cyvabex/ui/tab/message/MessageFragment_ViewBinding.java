/*
 * Binds the message tab's list and its optional right-side container after the base tab bindings.
 * The container is looked up without the required check, so it is null when the layout lacks it.
 */
package com.zenrimex.cyvabex.ui.tab.message;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class MessageFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private MessageFragment target;

    public MessageFragment_ViewBinding(MessageFragment fragment, View source) {
        super(fragment, source);

        this.target = fragment;

        fragment.mRightFragmentContainer = source.findViewById(R.id.right_fragment);
        fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }
}
