/*
 * Binds the settings list of a ConfIMSetFragment on top of the base toolbar binding, throwing if
 * set_recycler_view is missing or not a RecyclerView.
 */
package com.zenrimex.cyvabex.conf.im.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenrimex.meeting.R;

public class ConfIMSetFragment_ViewBinding extends BaseConfMoreFragment_ViewBinding {
    private ConfIMSetFragment target;

    public ConfIMSetFragment_ViewBinding(ConfIMSetFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.set_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }
}
