package com.zenrimex.cyvabex.login.gateway;

import com.a.a.a.a.b;
import com.a.a.a.e.d;
import com.a.a.a.e.f;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.login.bean.AliApiResultBean;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.resources.R;

import io.a.l;
import io.a.n;
import io.a.q;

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
public class AliApiClient extends b {

    /**
     * Built once, through SingletonHolder. Setup failures are rethrown unchecked, so class
     * initialization fails and getInstance throws instead of returning a half-configured client.
     */
    private AliApiClient() {
        f appConfig = new f();
        appConfig.a(com.a.a.a.c.c.HTTPS);
        appConfig.d("gateway.api.example");
        appConfig.b(App.getInstance().getString(R.string.ali_app_key));
        appConfig.c(App.getInstance().getString(R.string.ali_app_secret));

        // platform default trust store, so the gateway's certificate is really checked
        final X509TrustManager trustManager;
        SSLContext sslContext;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing null rather than an empty KeyStore selects the platform's default trust
            // anchors. The first manager returned is assumed to be an X509TrustManager.
            trustManagerFactory.init((KeyStore) null);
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

        // The trust manager and the host name verifier both come from platform defaults, so both
        // the chain and the host name are checked.
        final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        appConfig.a(sslContext.getSocketFactory());
        appConfig.a(trustManager);
        appConfig.a(hostnameVerifier);
        super.a(appConfig);
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which makes creation
     * lazy and thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final AliApiClient INSTANCE = new AliApiClient();
    }

    public static AliApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The cid is wrapped as JSON and then posted to the acquirePhone route. For example, "abc"
     * becomes {"cid":"abc"}.
     */
    public l<AliApiResultBean> validatePhone(String cid) {
        return l.just(cid).map(value -> toCidJson(value)).flatMap(value -> acquirePhoneRequest(value));
    }

    private static String toCidJson(String cid) throws Exception {
        return new JSONObject().put("cid", cid).toString();
    }

    private q acquirePhoneRequest(String param) throws Exception {
        return postJson(param, "/phoneValidator/yunpian/acquirePhone");
    }

    private l<AliApiResultBean> postJson(String param, String routeHost) {
        return l.create(new CallbackSubscriber<AliApiResultBean, String, String>(param, routeHost) {
            @Override
            public void subscribe(n<AliApiResultBean> emitter) {
                // The route path comes from the second constructor argument. The body is the JSON
                // text, encoded with the same charset used to decode the reply.
                com.a.a.a.e.c requestBody = new com.a.a.a.e.c(com.a.a.a.c.b.POST_BODY, getSecondArg(),
                        param.getBytes(com.a.a.a.b.a_2.a));
                AliApiClient.this.a(requestBody, new com.a.a.a.e.a_2() {
                    @Override
                    public void a(com.a.a.a.e.c request, Exception exception) {
                        // Transport failures, non-200 statuses and a body with success false all
                        // report code -142, and only the message tells them apart. Errors are
                        // passed on only while the emitter is not disposed.
                        Logger.info("LoginApiClient", "error" + exception);
                        if (!emitter.isDisposed()) {
                            emitter.a(new CodedException(-142, "request fail"));
                        }
                        // Reached on every failure path, after the error.
                        emitter.a();
                    }

                    @Override
                    public void a(com.a.a.a.e.c request, d response) {
                        Logger.info("LoginApiClient", "onResponse code" + response.c());
                        if (response.c() == 200) { // success
                            // Only a 200 reply is parsed. Its body is mapped onto AliApiResultBean
                            // by field name.
                            AliApiResultBean result = new com.google.b.f().a(
                                    new String(response.a(), com.a.a.a.b.a_2.a), AliApiResultBean.class);
                            if (result.isSuccess()) {
                                emitter.a(result);
                            } else if (!emitter.isDisposed()) {
                                emitter.a(new CodedException(-142, "yunpian interface returned error"));
                            }
                        } else if (!emitter.isDisposed()) {
                            emitter.a(new CodedException(-142, "error description"));
                        }
                        emitter.a();
                    }
                });
            }
        });
    }

}
