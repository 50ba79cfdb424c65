/*
 * Wraps the one-login SDK's callback API in RxJava Observables for the login flow: initialise with
 * an app key, pre-fetch a token, then show the authorisation page and obtain a cid. Each method
 * builds a cold Observable, so the SDK call runs again on every subscription. Replies arrive as
 * JSON strings and status 200 counts as success. Failures become CodedException values: -102 for a
 * rejected status or fail callback, -117 for an init or preGetToken reply that is not JSON, and
 * -141 for the three listed page-cancel codes.
 */
package com.zenrimex.cyvabex.login.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.google.gson.Gson;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.login.bean.QPOneBean;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.resources.R;
import com.cyvabex.ui.ThemeDrawables;
import com.welronia.yp.onelogin.QPOneLogin;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

public class QPOneLoginUtils {
    /**
     * Context and appKey travel in the CallbackSubscriber and are read back with getFirstArg and
     * getSecondArg inside subscribe.
     */
    public static Observable<Boolean> initOneLogin(Context content, String appKey) {
        return Observable.create(new CallbackSubscriber<Boolean, Context, String>(content,appKey) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                QPOneLogin.getInstance().init(getFirstArg(), getSecondArg(),new QPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOneLoginUtils","init oneLogin onSuccess:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            // optInt falls back to 0, so a reply without status fails like a wrong
                            // one. Example: {"status":200} emits true, {"status":500} or {} gives
                            // -102, and text that is not JSON gives -117.
                            int status = obj.optInt("status",0);
                            if(status == 200){
                                emitter.onNext(true);
                            }else{
                                // The guard sends no error to a disposed subscriber, which would
                                // otherwise reach RxJava's global error handler.
                                if(!emitter.isDisposed()){
                                    emitter.onError(new CodedException(-102));
                                }
                            }
                        }catch (Throwable e){
                            if(!emitter.isDisposed()){
                                emitter.onError(new CodedException(-117));
                            }
                        }
                        // Runs on every path. After onError it is ignored because the emitter has
                        // already terminated.
                        emitter.onComplete();

                    }

                    @Override
                    public void onFail(String s) {
                        Logger.info("QPOneLoginUtils","init oneLogin onFail:" + s);
                        if(!emitter.isDisposed()){
                            emitter.onError(new CodedException(-102));
                        }
                        emitter.onComplete();

                    }
                });
            }
        });
    }

    /**
     * Same status handling as initOneLogin, but with no arguments, so a plain lambda replaces
     * CallbackSubscriber.
     */
    public static Observable<Boolean> preGetToken(){
        return Observable.create(emitter -> subscribePreGetToken(emitter));
    }

    /**
     * Takes a raw ObservableEmitter, so the emitted true is untyped here and only the
     * Observable<Boolean> signature types it.
     */
    private static void subscribePreGetToken(ObservableEmitter emitter) throws Exception{
        QPOneLogin.getInstance().preGetToken(new QPResultCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.info("QPOneLoginUtils","init preGetToken onSuccess:" + s);
                try{
                    JSONObject obj = new JSONObject(s);
                    int status = obj.optInt("status",0);
                    if(status == 200){
                        emitter.onNext(true);
                    }else{
                        if(!emitter.isDisposed()){
                            emitter.onError(new CodedException(-102));
                        }
                    }
                }catch (Throwable e){
                    if(!emitter.isDisposed()){
                        emitter.onError(new CodedException(-117));
                    }
                }
                emitter.onComplete();

            }

            @Override
            public void onFail(String s) {
                Logger.info("QPOneLoginUtils","init preGetToken onFail:" + s);
                if(!emitter.isDisposed()){
                    emitter.onError(new CodedException(-102));
                }
                emitter.onComplete();

            }
        });
    }

    /**
     * Builds the page theme from the context's strings and theme colour, then asks the SDK to show
     * its authorisation page. The result arrives through the callback.
     */
    public static Observable<QPOneBean> requestToken(Context context){
        return Observable.create(new CallbackSubscriber<QPOneBean, Context, Void>(context) {
            @Override
            public void subscribe(ObservableEmitter<QPOneBean> emitter) {
                // The privacy clause and switch-account text both take ThemeDrawables' theme
                // colour. The logo is given by drawable name, not by resource id.
                OneLoginThemeConfig config = new OneLoginThemeConfig.Builder()
                        .setStatusBar(0, 0,true)
                        .setLogBtnTextView(getFirstArg().getString(R.string.one_sign_up), -1, 15)
                        .setPrivacyClauseView(0xFFA8A8A8, ThemeDrawables.getThemeColor(getFirstArg()), 10)
                        .setSwitchView(getFirstArg().getString(R.string.one_switch_account), ThemeDrawables.getThemeColor(getFirstArg()), 14, false, 249, 0, 0)
                        .setLogoImgView("ic_cyvabex_logo", 100, 100, false, 100, 0, 0)
                        .build();
                QPOneLogin.getInstance().requestToken(config, new AbsQPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOneLoginUtils","requestToken onSuccess:" + s);
                        QPOneBean oneBean = new Gson().fromJson(s,QPOneBean.class);
                        // A success reply counts only with status 200 and a non-empty cid.
                        // dismissAuthActivity is called before onNext. Example:
                        // {"status":200,"cid":"x"} dismisses the page, emits that bean and
                        // completes.
                        if(oneBean.getStatus() == 200 && !TextUtils.isEmpty(oneBean.getCid())){
                            QPOneLogin.getInstance().dismissAuthActivity();
                            emitter.onNext(oneBean);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        Logger.info("QPOneLoginUtils","requestToken onFail:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            // optInt without a default reads a missing errorCode as 0. Only the
                            // three listed codes map to -141 with the cancel message.
                            int errorCode = obj.optInt("errorCode");
                            if(errorCode == -20301 || errorCode == -20302 || errorCode == -20303){
                                if(!emitter.isDisposed()){
                                    emitter.onError(new CodedException(-141,"cancel for oneLogin page"));
                                }
                                emitter.onComplete();
                            }
                        }catch (Throwable e){
                        }

                    }
                });
            }
        });

    }
}
