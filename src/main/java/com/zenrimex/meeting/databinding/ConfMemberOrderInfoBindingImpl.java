/*
 * Fills the order screen from a ConfMemberOrderData. setBean stores the bean and sets dirty bit
 * 0x1, and invalidateAll sets 0x2. When either bit is set, executeBindings writes the bean's order
 * id, product name and pay platform into three TextViews. The bean is not registered as an
 * observable source, so changes inside the same bean object reach the views only after another
 * setBean or invalidateAll. The flags are read and cleared under the instance lock.
 */
package com.zenrimex.meeting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData;

/**
 * Generated-shape implementation of ConfMemberOrderInfoBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ConfMemberOrderInfoBindingImpl extends ConfMemberOrderInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        // toolbar, tvOrderNumber and ivCopy sit in slots 3 to 5. Slots 1 and 2 are filled from
        // binding tags for the two unnamed TextViews, so mapBindings needs 6 entries.
        sViewsWithIds.put(R.id.tvOrderNumber, 4);
        sViewsWithIds.put(R.id.ivCopy, 5);
    }

    /**
     * TextView found by its binding tag in slot 1. It receives the product name in
     * executeBindings.
     */
    @NonNull
    private final TextView mboundView1;
    /**
     * TextView found by its binding tag in slot 2. It receives the pay platform in
     * executeBindings.
     */
    @NonNull
    private final TextView mboundView2;

    /**
     * Starts as all ones. The constructor's invalidateAll cuts it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConfMemberOrderInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ConfMemberOrderInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: nothing is observed, which is why onFieldChange returns false.
        super(bindingComponent, root, 0,
                (Toolbar) bindings[3],
                (TextView) bindings[4],
                (ImageView) bindings[5]);
        this.mboundView1 = (TextView) bindings[1];
        // The binding tag is cleared once the view is stored in the field.
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Called last, so the first pass runs with every view in place.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.bean is accepted; other ids return false. A value that is not a
        // ConfMemberOrderData fails the cast.
        if (BR.bean == variableId) {
            setBean((ConfMemberOrderData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setBean(@Nullable ConfMemberOrderData bean) {
        // Null is accepted. executeBindings then puts null text into all three views.
        this.mBean = bean;
        synchronized (this) {
            // ORing keeps any pending 0x2. For example, 0x2 | 0x1 = 0x3 before the first pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bean);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every source, because the constructor declares none.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The mask 0x3 covers both bits, so either a new bean or a full invalidation rewrites the
        // texts; with flags 0 nothing is touched. Each getter sits behind a null check, so a null
        // bean sets null text in tvOrderNumber, mboundView1 and mboundView2 instead of throwing.
        if ((dirtyFlags & 0x3L) != 0) { tvOrderNumber.setText(mBean != null ? mBean.getOrderId() : null); mboundView1.setText(mBean != null ? mBean.getProductName() : null); mboundView2.setText(mBean != null ? mBean.getPayPlatform() : null); }
    }
}
