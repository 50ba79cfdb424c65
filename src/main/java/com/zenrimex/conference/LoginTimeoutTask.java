/*
 * Runs when a login takes too long: on the TaskRunner it stops and closes the Mtc client, clears
 * the engine's timeout future and dispatches a login failure carrying status code 57605.
 */
package com.zenrimex.conference;

import com.cyvabex.cloud.lemon.MtcCli;

import java.util.Locale;

class LoginTimeoutTask implements Runnable {

    /**
     * Must be set before run executes, because the posted work clears this engine's
     * loginTimeoutFuture.
     */
    SdkCoreEngine engine;

    @Override
    public void run() {
        // 登录超时：停止客户端并上报登录失败
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.error(SdkCoreEngine.TAG, "登陆超时");
                MtcCli.Mtc_CliStop();
                MtcCli.Mtc_CliClose();
                //登录超时的话就重置这个Future
                engine.loginTimeoutFuture = null;
                SdkCoreEngine.dispatchNotification("MtcCliServerLoginDidFailNotification", 0,
                        String.format(Locale.getDefault(), "{\"%s\":%d}",
                                "MtcCliStatusCodeKey", 57605));
            }
        });
    }
}
