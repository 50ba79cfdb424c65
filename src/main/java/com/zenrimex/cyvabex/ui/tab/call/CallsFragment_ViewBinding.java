/*
 * Binds CallsFragment's views after the base tab binding: the right-hand container is looked up
 * optionally, and the recycler view is required and cast to RecyclerView.
 */
package com.zenrimex.cyvabex.ui.tab.call;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class CallsFragment_ViewBinding extends BaseTabFragment_ViewBinding {

    private CallsFragment target;

    public CallsFragment_ViewBinding(CallsFragment target, View source) {
        super(target, source);

        this.target = target;
        // Plain findViewById leaves this field null when the layout has no right_fragment view, so
        // callers must null-check it.
        target.mRightFragmentContainer = source.findViewById(R.id.right_fragment);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

}
