/*
 * The base for tab badges: it creates its view once, through the subclass's createView, and
 * toggles its visibility. show and hide do nothing before the view exists.
 */
package com.zenrimex.cyvabex.main;

import android.content.Context;
import android.view.View;

public abstract class TabBadge {

    protected View view;

    public void show() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * The context of the first call creates the view, and later calls return the same instance.
     */
    View getView(Context context) {
        if (view != null) {
            return view;
        }
        view = createView(context);
        return view;
    }

    protected abstract View createView(Context context);

}
