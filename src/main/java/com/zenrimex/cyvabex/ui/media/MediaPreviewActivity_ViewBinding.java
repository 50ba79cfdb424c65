/*
 * Binds the preview screen's views into fields of a MediaPreviewActivity and wires three clickable
 * views to its handler methods, then undoes all of it on unbind. The constructor looks up each
 * view by id in the given source view and casts it to the field's type. It also keeps the three
 * clickable views in its own fields so their listeners can be removed later. unbind clears the
 * target reference first, nulls every bound field, then detaches the listeners and drops the kept
 * views; a second call throws.
 */
package com.zenrimex.cyvabex.ui.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.NoScrollRecyclerView;
import com.cyvabex.R;

public class MediaPreviewActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind, which uses it as the "already cleared"
     * marker.
     */
    private MediaPreviewActivity target;
    /**
     * Kept only so unbind can detach the click listener; sendView and indexButtonView exist for
     * the same reason.
     */
    private View editView;
    private View sendView;
    private View indexButtonView;

    public MediaPreviewActivity_ViewBinding(final MediaPreviewActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // given class, so a layout lacking any of these ids fails here rather than at first use.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", NoScrollRecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The view is fetched once and used both for the field and for the click handler; castView
        // checks that it is a TextView.
        View view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onEdit'");
        target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
        this.editView = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a
        // quick double tap does not run onEdit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEdit();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onSend'");
        target.tvSend = Utils.castView(view2, R.id.tv_send, "field 'tvSend'", TextView.class);
        this.sendView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSend();
            }
        });
        target.tvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'tvIndex'", TextView.class);
        // The index button is bound as a ViewGroup, not a TextView, and its clicks go to
        // onSelectItem.
        View view3 = Utils.findRequiredView(source, R.id.rl_index_btn, "field 'layoutIndex' and method 'onSelectItem'");
        target.layoutIndex = Utils.castView(view3, R.id.rl_index_btn, "field 'layoutIndex'", ViewGroup.class);
        this.indexButtonView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectItem();
            }
        });
        target.layoutThumbnail = Utils.findRequiredViewAsType(source, R.id.layout_thumbnail, "field 'layoutThumbnail'", ViewGroup.class);
        // This is a second recycler, separate from recyclerView: it uses the id recycler_view
        // rather than recyclerView, and it only needs to be a plain RecyclerView.
        target.thumbnailRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'thumbnailRecyclerView'", RecyclerView.class);
        target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'layoutToolbar'", ViewGroup.class);
        target.layoutOperate = Utils.findRequiredViewAsType(source, R.id.layout_operate, "field 'layoutOperate'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaPreviewActivity target = this.target;
        // The target is nulled right after this check, so a second unbind sees null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.recyclerView = null;
        target.toolbar = null;
        target.tvEdit = null;
        target.tvSend = null;
        target.tvIndex = null;
        target.layoutIndex = null;
        target.layoutThumbnail = null;
        target.thumbnailRecyclerView = null;
        target.layoutToolbar = null;
        target.layoutOperate = null;
        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer reference it after unbind.
        this.editView.setOnClickListener(null);
        this.editView = null;
        this.sendView.setOnClickListener(null);
        this.sendView = null;
        this.indexButtonView.setOnClickListener(null);
        this.indexButtonView = null;
    }
}
