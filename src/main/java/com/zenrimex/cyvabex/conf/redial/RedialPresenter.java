/*
 * Sits between RedialView and RedialAction. It runs a network check before each redial or rejoin
 * and shows a toast instead of acting when there is no connection. attachView must be called
 * before redial or rejoin, since both read the view's context, and detachView disposes anything
 * RxDisposables tracks for this presenter.
 */
package com.zenrimex.cyvabex.conf.redial;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;

public class RedialPresenter {

    private RedialView view;
    private RedialAction action;

    RedialPresenter(ConfInfo info) {
        action = new RedialAction(info);
    }

    void attachView(RedialView view) {
        this.view = view;
    }

    void detachView() {
        RxDisposables.disposeAll(this);
        view = null;
    }

    public void redial(){
        // If there is no connection, the method returns early, so ConfManager is never asked to
        // recreate the conference while offline.
        if (!NetworkUtils.isNetworkConnected(view.getContext())) {
            ToastUtils.showToast(view.getContext(), R.string.Network_unavailable);
            return;
        }
        action.redial();
    }

    public void rejoin(){
        if (!NetworkUtils.isNetworkConnected(view.getContext())) {
            ToastUtils.showToast(view.getContext(), R.string.Network_unavailable);
            return;
        }
        action.rejoin();
    }
}
