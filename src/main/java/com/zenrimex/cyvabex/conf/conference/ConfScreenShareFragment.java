/*
 * Shows one participant's shared screen through an MtcZmfVideoView, with a loading panel covering
 * it until the video actually renders. ConfMainFragment calls updateShareState to set the render
 * id the view shows and the loading text. The fragment also listens to Zmf notifications from
 * onActivityCreated to onDestroyView. Notification 27, when its render matches the view's render
 * id, hides the panel and shows the video. The instance is retained across activity rebuilds.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.zenrimex.cyvabex.conf.base.ConfPlaceholder;
import com.zenrimex.cyvabex.conf.presenter.ConfBaseFragment;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.ui.media.ScalableViewContainer;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import org.json.JSONObject;

public class ConfScreenShareFragment extends ConfBaseFragment implements ZmfObserver {

    @BindView(R.id.scalableViewContainer)
    ScalableViewContainer scalableViewContainer;
    @BindView(R.id.mtcZmfVideoView)
    MtcZmfVideoView mtcZmfVideoView;
    @BindView(R.id.ll_loading)
    ViewGroup llLoading;
    @BindView(R.id.tv_loading)
    TextView tvLoading;

    public static ConfScreenShareFragment newInstance() {
        return new ConfScreenShareFragment();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen_share_conference;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView, so notifications arrive only while the
        // views are bound.
        Zmf.addObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts a ConfPlaceholder, built with no arguments, on the RxBus every time the fragment
        // starts.
        RxBus.getInstance().post(new ConfPlaceholder());
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (scalableViewContainer != null) {
            // Leaving the page drops any zoom, so the share comes back at normal scale.
            scalableViewContainer.resetScale();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before super so no notification is handled while the views are being released.
        Zmf.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void handleNotification(int what, JSONObject data) {
        switch (what) {
            case 27:
                String renderId = data.optString("Render");
                // Events for any other render id are ignored, so only the render assigned by
                // updateShareState can reveal the video.
                if (TextUtils.equals(mtcZmfVideoView.getRenderId(), renderId)) {
                    llLoading.setVisibility(View.GONE);
                    mtcZmfVideoView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Each view may be null if this is called before binding or after unbind, so every step checks
     * its own view. Example: id p1, empty name, overlay true sets render p1, keeps the old text,
     * and shows the panel until notification 27 names p1.
     */
    public void updateShareState(String participantId, String name, boolean needShowOverlay) {
        if (mtcZmfVideoView != null) {
            mtcZmfVideoView.setRenderId(participantId);
            // A non-empty id does not make the video visible here; that waits for the render
            // notification.
            if (TextUtils.isEmpty(participantId)) {
                mtcZmfVideoView.setVisibility(View.GONE);
            }
        }
        if (tvLoading != null && !TextUtils.isEmpty(name)) {
            tvLoading.setText(getString(R.string.has_started_screen_sharing, name));
        }
        if (llLoading != null && needShowOverlay) {
            llLoading.setVisibility(TextUtils.isEmpty(participantId) ? View.GONE : View.VISIBLE);
        }
    }
}
