/*
 * Wraps the one-pass SDK in RxJava. initOnePass initialises it with an app key and emits true on
 * status 200, and getCid asks for a token and emits its cid string. Both build cold Observables
 * whose subscribe registers an SDK callback and turns its JSON reply into one value or a
 * CodedException. Init failures use -102 for a bad status or fail callback and -117 for a reply
 * that is not JSON. Every getCid failure uses -143, each with its own message.
 */
package com.zenrimex.cyvabex.login.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;
import com.welronia.yp.onepass.QPOnePass;
import com.welronia.yp.onepass.callback.QPResultCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

public class QPOnePassUtils {

    /**
     * Same flow as QPOneLoginUtils.initOneLogin. Context and appKey come back from the
     * CallbackSubscriber through getFirstArg and getSecondArg.
     */
    public static Observable<Boolean> initOnePass(Context content, String appKey) {
        return Observable.create(new CallbackSubscriber<Boolean, Context, String>(content,appKey) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                QPOnePass.getInstance().init(getFirstArg(), getSecondArg(),new QPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOnePassUtils","init onePass onSuccess:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            // Example: {"status":200} emits true. A reply without status reads as
                            // 0 and gives -102.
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
                        // Runs on every path. After onError the emitter is already terminated and
                        // ignores it.
                        emitter.onComplete();

                    }

                    @Override
                    public void onFail(String s) {
                        Logger.info("QPOnePassUtils","init onePass onFail:" + s);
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
     * The timeout string is stored in the CallbackSubscriber and handed unchanged to getToken.
     */
    public static Observable<String> getCid(String timeout){
        return Observable.create(new CallbackSubscriber<String, String, Void>(timeout) {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                QPOnePass.getInstance().getToken(getFirstArg(), new QPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOnePassUtils","init getToken onSuccess:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            // optString returns an empty string for a missing key, so a missing
                            // cid and an empty cid both give -143 "get cid empty". Example:
                            // {"cid":"abc"} emits "abc", while {} gives that error.
                            String cid = obj.optString("cid");
                            if(!TextUtils.isEmpty(cid)){
                                emitter.onNext(cid);
                            }else{
                                if(!emitter.isDisposed()){
                                    emitter.onError(new CodedException(-143,"get cid empty"));
                                }
                            }

                        }catch (Throwable e){
                            // A reply that is not JSON gives the same -143 code, told apart only
                            // by its message.
                            if(!emitter.isDisposed()){
                                emitter.onError(new CodedException(-143,"json parsing failed"));
                            }
                        }
                        emitter.onComplete();

                    }

                    @Override
                    public void onFail(String s) {
                        // Logged at error level, unlike the init failures, and reported as -143
                        // "get cid failed".
                        Logger.error("QPOnePassUtils","init getToken onFail:" + s);
                        if(!emitter.isDisposed()){
                            emitter.onError(new CodedException(-143,"get cid failed"));
                        }
                        emitter.onComplete();

                    }
                });
            }
        });
    }
}
