/*
 * Concrete binding for the face-authentication layout, which nests the top-tag layout. The static
 * block reserves four slots: the root, a tagged text view in slot 1, the included binding in slot
 * 2 and submitButton by id in slot 3. The constructor registers the included binding as a child,
 * clears the text view's tag and invalidates both. setTitle sets bit 0x1 and requests a rebind.
 * executeBindings copies mTitle into the text view when that bit or the invalidate-all bit 0x2 is
 * set, then runs the child's pending bindings.
 */
package com.cyvabex.jusc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Generated-shape implementation of FragmentPersonalRealNameAuthenticationFaceBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class FragmentPersonalRealNameAuthenticationFaceBindingImpl extends FragmentPersonalRealNameAuthenticationFaceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // Index 0 is the root, which holds the include; the tag name, slot 2 and layout id here
        // must stay aligned with the cast in the private constructor.
        sIncludes.setIncludes(0,
                new String[] {"layout_real_name_top_tag"},
                new int[] {2},
                new int[] {R.layout.layout_real_name_top_tag});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.submitButton, 3);
    }

    @NonNull
    private final TextView mboundView1;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentPersonalRealNameAuthenticationFaceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentPersonalRealNameAuthenticationFaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LayoutRealNameTopTagBinding) bindings[2],
                (ProgressLoadingButton) bindings[3]);
        // Makes this binding the container of clTopTag, so the child's rebind requests go through
        // this binding.
        setContainedBinding(this.clTopTag);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidating the child too means the whole screen, not only the title, is rebound on the
        // next pass.
        clTopTag.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, since executeBindings also runs it.
        if (clTopTag.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setTitle("A") the flags are 0x1, the mask 0x3 matches and the text view
        // shows A; a null title clears the text.
        if ((dirtyFlags & 0x3L) != 0) { mboundView1.setText(mTitle); }
        executeBindingsOn(clTopTag);
    }
}
