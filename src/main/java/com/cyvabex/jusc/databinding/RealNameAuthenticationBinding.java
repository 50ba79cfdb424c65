/*
 * Implements the real-name authentication form binding. Ten slots hold the root, a title text
 * view, a progress bar, the included top-tag layout, and six id-mapped fields, images and the
 * submit button. Three variables drive the views: title sets the text, loading shows or hides the
 * progress bar, and submitEnabled enables the submit button. Each setter stores its value, sets
 * its own dirty bit and requests a rebind. executeBindings then writes only the views whose bit,
 * or the full-invalidation bit 0x8, is set, and afterwards runs the include's bindings.
 */
package com.cyvabex.jusc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Generated-shape implementation of FragmentNavRealNameAuthenticationBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class RealNameAuthenticationBinding extends FragmentNavRealNameAuthenticationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 3 receives the layout_real_name_top_tag include.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0,
                new String[] {"layout_real_name_top_tag"},
                new int[] {3},
                new int[] {R.layout.layout_real_name_top_tag});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etRealName, 4);
        sViewsWithIds.put(R.id.textInputIDNumber, 5);
        sViewsWithIds.put(R.id.etIDNumber, 6);
        sViewsWithIds.put(R.id.ivFront, 7);
        sViewsWithIds.put(R.id.ivBack, 8);
        // Slots 4 to 9 are found by id. Slots 1 and 2 are found by their binding tags, and slot 0
        // is the root.
        sViewsWithIds.put(R.id.btnSubmit, 9);
    }

    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final ProgressBar mboundView2;

    /**
     * Bits: 0x1 is title, 0x2 is loading, 0x4 is submitEnabled and 0x8 is a full invalidation. The
     * constructor replaces the all-ones start value with 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RealNameAuthenticationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root, two tagged views, the include and six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private RealNameAuthenticationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LayoutRealNameTopTagBinding) bindings[3],
                (EditText) bindings[4],
                (TextInputLayout) bindings[5],
                (TextInputEditText) bindings[6],
                (ImageView) bindings[7],
                (ImageView) bindings[8],
                (Button) bindings[9]);
        // Makes the include a child of this binding, so the include's rebind requests run through
        // this binding's pass.
        setContainedBinding(this.clTopTag);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ProgressBar) bindings[2];
        // Clears the binding tags that mapBindings used to find the two tagged views.
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies in all three masks of executeBindings, so every bound view is written on
            // the next pass.
            mDirtyFlags = 0x8L;
        }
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
        // The include's pending state counts too, so this stays true until both bindings are
        // clean.
        if (clTopTag.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Casts by id, so a value of the wrong type for that id throws ClassCastException instead
        // of returning false. A null value passes every cast.
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.loading == variableId) {
            setLoading((Boolean) variable);
        } else if (BR.submitEnabled == variableId) {
            setSubmitEnabled((Boolean) variable);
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
    public void setLoading(@Nullable Boolean loading) {
        this.mLoading = loading;
        synchronized (this) {
            // ORs in bit 0x2 so the other pending bits remain.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Override
    public void setSubmitEnabled(@Nullable Boolean submitEnabled) {
        this.mSubmitEnabled = submitEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.submitEnabled);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step. A setter that runs after the clear leaves
        // its bit for the following pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x9 is the title bit plus the full-invalidation bit.
        if ((dirtyFlags & 0x9L) != 0) { mboundView1.setText(mTitle); }
        // Only Boolean.TRUE shows the bar; null or false give GONE. For example, after setLoading
        // alone the flags are 0x2: 0x2 & 0xa is nonzero, while 0x2 & 0x9 and 0x2 & 0xc are zero,
        // so only this line runs.
        if ((dirtyFlags & 0xaL) != 0) { mboundView2.setVisibility(Boolean.TRUE.equals(mLoading) ? android.view.View.VISIBLE : android.view.View.GONE); }
        // Mask 0xc is the submitEnabled bit plus the full bit. A null value disables the button,
        // the same as false.
        if ((dirtyFlags & 0xcL) != 0) { btnSubmit.setEnabled(Boolean.TRUE.equals(mSubmitEnabled)); }
        // Runs the include's pending bindings after this layout's own views.
        executeBindingsOn(clTopTag);
    }
}
