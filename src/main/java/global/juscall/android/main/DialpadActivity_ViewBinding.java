/*
 * Binds DialpadActivity's toolbar field to the Toolbar with id toolbar found under the given
 * source view, and sets it back to null on unbind.
 */
package global.juscall.android.main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.cyvabex.R;

public class DialpadActivity_ViewBinding implements Unbinder {
    private DialpadActivity target;

    public DialpadActivity_ViewBinding(DialpadActivity target, View source) {
        this.target = target;

        // The lookup fails if the view is missing or is not a Toolbar. The quoted field name
        // appears in that error.
        target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        DialpadActivity target = this.target;
        // Target is cleared on the first call, so any later unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
