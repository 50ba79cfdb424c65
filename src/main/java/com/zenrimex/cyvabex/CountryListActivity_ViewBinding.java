/*
 * Attaches CountryListActivity's list field to the view with id lst_countrycode inside a source
 * view, and clears it on unbind. The binding keeps its target only until unbind, which may run
 * once; a second call throws IllegalStateException.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;

public class CountryListActivity_ViewBinding implements Unbinder {
  private CountryListActivity target;

  public CountryListActivity_ViewBinding(CountryListActivity target, View source) {
    this.target = target;

    // The lookup fails if the view is missing or is not a PinnedHeaderListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lst_countrycode, "field 'mListView'", PinnedHeaderListView.class);
  }

    @Override
    public void unbind() {
        CountryListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;
    }
}
