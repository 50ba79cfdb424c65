/*
 * Sends signed JSON requests to the API gateway through the Alibaba Cloud API SDK's OkHttp client
 * and exposes the replies as RxJava Observables. One instance, built lazily by a holder class,
 * takes scheme, host, app key and secret from ServerUrls and resources, and its TLS setup from the
 * platform. validatePhone wraps a cid as {"cid": ...}. postJson then sends an async POST_BODY
 * request and turns the SDK callback into one AliApiResultBean or a CodedException -142 error.
 */
package com.zenrimex.cyvabex.login.gateway;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.login.bean.AliApiResultBean;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ServerUrls;
import com.cyvabex.resources.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * @Description ali api
 */
public class AliApiClient extends OkHttp3Client {

    /**
     * Runs once, from SingletonHolder. Checked TLS setup errors are rethrown unchecked. Because
     * this runs in a static initializer, the first getInstance call gets an
     * ExceptionInInitializerError and later calls get NoClassDefFoundError.
     */
    private AliApiClient() {
        HttpClientBuilderParams appConfig = new HttpClientBuilderParams();
        appConfig.setScheme(ServerUrls.gatewayScheme(com.alibaba.cloudapi.sdk.enums.Scheme.HTTPS));
        appConfig.setHost(ServerUrls.gatewayHost("gateway.api.example"));
        appConfig.setAppKey(App.getInstance().getString(R.string.ali_app_key));
        appConfig.setAppSecret(App.getInstance().getString(R.string.ali_app_secret));

        // platform default trust store, so the gateway's certificate is really checked
        final X509TrustManager trustManager;
        SSLContext sslContext;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager is used. The same object goes to both the SSLContext
            // and appConfig, so both check certificates against the same store.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }

        // With the platform's default verifier, the certificate must also match the gateway host
        // name.
        final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        appConfig.setSslSocketFactory(sslContext.getSocketFactory());
        appConfig.setX509TrustManager(trustManager);
        appConfig.setHostnameVerifier(hostnameVerifier);
        // init is called last so it receives the fully filled parameters.
        super.init(appConfig);
    }

    /**
     * Lazy holder idiom: class initialisation creates INSTANCE on the first getInstance call,
     * once, even when several threads make that first call together.
     */
    private static class SingletonHolder {
        private static final AliApiClient INSTANCE = new AliApiClient();
    }

    public static AliApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null cid makes Observable.just throw NullPointerException at once, before any
     * subscription. An exception from toCidJson becomes onError before any request is sent.
     * Example: cid "abc" posts {"cid":"abc"} to the acquirePhone route.
     */
    public Observable<AliApiResultBean> validatePhone(String cid) {
        return Observable.just(cid).map(value -> toCidJson(value)).flatMap(value -> acquirePhoneRequest(value));
    }

    private static String toCidJson(String cid) throws Exception {
        return new JSONObject().put("cid", cid).toString();
    }

    private ObservableSource acquirePhoneRequest(String param) throws Exception {
        return postJson(param, "/phoneValidator/yunpian/acquirePhone");
    }

    /**
     * Cold: each subscription sends a new request. routeHost is stored in the CallbackSubscriber
     * and read back through getSecondArg as the request path, while param is captured directly.
     */
    private Observable<AliApiResultBean> postJson(String param, String routeHost) {
        return Observable.create(new CallbackSubscriber<AliApiResultBean, String, String>(param, routeHost) {
            @Override
            public void subscribe(ObservableEmitter<AliApiResultBean> emitter) {
                // The body is encoded with CLOUDAPI_ENCODING, the same charset used below to
                // decode the reply.
                com.alibaba.cloudapi.sdk.model.ApiRequest requestBody = new com.alibaba.cloudapi.sdk.model.ApiRequest(com.alibaba.cloudapi.sdk.enums.HttpMethod.POST_BODY, getSecondArg(),
                        param.getBytes(com.alibaba.cloudapi.sdk.constant.SdkConstant.CLOUDAPI_ENCODING));
                AliApiClient.this.sendAsyncRequest(requestBody, new com.alibaba.cloudapi.sdk.model.ApiCallback() {
                    @Override
                    public void onFailure(com.alibaba.cloudapi.sdk.model.ApiRequest request, Exception exception) {
                        Logger.info("LoginApiClient", "error" + exception);
                        // The isDisposed guard keeps an error for a gone subscriber from being
                        // routed to RxJava's global error handler.
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-142, "request fail"));
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public void onResponse(com.alibaba.cloudapi.sdk.model.ApiRequest request, ApiResponse response) {
                        Logger.info("LoginApiClient", "onResponse code" + response.getCode());
                        // Only HTTP 200 is parsed. Example: body {"success":true,"code":0} emits
                        // the bean and completes. {"success":false} gives -142 with the
                        // interface-error message, and any other HTTP status gives -142 "error
                        // description".
                        if (response.getCode() == 200) { // success
                            AliApiResultBean result = new com.google.gson.Gson().fromJson(
                                    new String(response.getBody(), com.alibaba.cloudapi.sdk.constant.SdkConstant.CLOUDAPI_ENCODING), AliApiResultBean.class);
                            if (result.isSuccess()) {
                                emitter.onNext(result);
                            } else if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException(-142, "yunpian interface returned error"));
                            }
                        } else if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-142, "error description"));
                        }
                        // Ends the stream after a value. After an onError the emitter is already
                        // terminated and ignores this call.
                        emitter.onComplete();
                    }
                });
            }
        });
    }

}
