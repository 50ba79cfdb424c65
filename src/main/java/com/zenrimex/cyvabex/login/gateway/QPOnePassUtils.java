package com.zenrimex.cyvabex.login.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;
import com.welronia.yp.onepass.QPOnePass;
import com.welronia.yp.onepass.callback.QPResultCallback;

import io.a.l;
import io.a.n;

import org.json.JSONObject;

public class QPOnePassUtils {

    /**
     * Same contract as initOneLogin. Status 200 gives true, any other or missing status and onFail
     * give -102, and unparsable text gives -117.
     */
    public static l<Boolean> initOnePass(Context content, String appKey) {
        return l.create(new CallbackSubscriber<Boolean, Context, String>(content,appKey) {
            @Override
            public void subscribe(n<Boolean> emitter) {
                QPOnePass.getInstance().init(getFirstArg(), getSecondArg(),new QPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOnePassUtils","init onePass onSuccess:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            int status = obj.optInt("status",0);
                            if(status == 200){
                                emitter.a(true);
                            }else{
                                if(!emitter.isDisposed()){
                                    emitter.a(new CodedException(-102));
                                }
                            }
                        }catch (Throwable e){
                            if(!emitter.isDisposed()){
                                emitter.a(new CodedException(-117));
                            }
                        }
                        emitter.a();

                    }

                    @Override
                    public void onFail(String s) {
                        Logger.info("QPOnePassUtils","init onePass onFail:" + s);
                        if(!emitter.isDisposed()){
                            emitter.a(new CodedException(-102));
                        }
                        emitter.a();

                    }
                });
            }
        });
    }

    /**
     * The timeout string is passed to the SDK's getToken unchanged.
     */
    public static l<String> getCid(String timeout){
        return l.create(new CallbackSubscriber<String, String, Void>(timeout) {
            @Override
            public void subscribe(n<String> emitter) {
                QPOnePass.getInstance().getToken(getFirstArg(), new QPResultCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.info("QPOnePassUtils","init getToken onSuccess:" + s);
                        try{
                            JSONObject obj = new JSONObject(s);
                            // optString returns "" when cid is absent, so a missing cid and an
                            // empty cid both fail with -143 "get cid empty".
                            String cid = obj.optString("cid");
                            if(!TextUtils.isEmpty(cid)){
                                emitter.a(cid);
                            }else{
                                if(!emitter.isDisposed()){
                                    emitter.a(new CodedException(-143,"get cid empty"));
                                }
                            }

                        }catch (Throwable e){
                            if(!emitter.isDisposed()){
                                emitter.a(new CodedException(-143,"json parsing failed"));
                            }
                        }
                        // Reached on every path, after the cid or the error.
                        emitter.a();

                    }

                    @Override
                    public void onFail(String s) {
                        // Every failure here shares code -143. Only the message distinguishes an
                        // empty cid, unparsable text and an SDK failure.
                        Logger.error("QPOnePassUtils","init getToken onFail:" + s);
                        if(!emitter.isDisposed()){
                            emitter.a(new CodedException(-143,"get cid failed"));
                        }
                        emitter.a();

                    }
                });
            }
        });
    }
}
