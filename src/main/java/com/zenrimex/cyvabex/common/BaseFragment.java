/*
 * Fragment base that forwards analytics events to its host activity and tints the icons of its
 * options menu.
 */
package com.zenrimex.cyvabex.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.zenrimex.cyvabex.rx.lifecycle.RxFragment;

import com.zenrimex.cyvabex.analytics.EventCallback;
import com.cyvabex.ui.UiUtils;

public class BaseFragment extends RxFragment implements EventCallback {
    @Override
    public void onEvent(String eventId, Bundle attributes) {
        // Events are dropped while the fragment is detached; when attached, the host must
        // implement EventCallback or the cast throws ClassCastException.
        if (getActivity() != null) {
            ((EventCallback) getActivity()).onEvent(eventId, attributes);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        UiUtils.tintMenuIcons(getContext(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
