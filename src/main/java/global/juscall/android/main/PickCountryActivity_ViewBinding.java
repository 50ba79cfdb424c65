/*
 * Binds the activity's list view from the layout into mListView, and a single allowed unbind
 * clears it again; a second unbind throws IllegalStateException.
 */
package global.juscall.android.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;

public class PickCountryActivity_ViewBinding implements Unbinder {
    private PickCountryActivity target;

    public PickCountryActivity_ViewBinding(PickCountryActivity target, View source) {
        this.target = target;
        // Throws if source has no lst_countrycode view or that view is not a PinnedHeaderListView.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lst_countrycode, "field 'mListView'",
            PinnedHeaderListView.class);
    }

    @Override
    public void unbind() {
        PickCountryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;
    }
}
