package com.zenrimex.cyvabex.ali;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.constant.SdkConstant;
import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ServerUrls;
import com.cyvabex.R;

import io.reactivex.Observable;

/**
 * Posts JSON bodies to paths of the API gateway and hands back the reply text. The gateway client
 * adds the app key, timestamp, nonce, content MD5 and signature headers that the gateway checks.
 * Built once, on the first getInstance call, at the address ServerUrls gives.
 */
public class AliApiService extends OkHttp3Client {

    private static final String TAG = "AliApiService";

    private AliApiService() {
        HttpClientBuilderParams params = new HttpClientBuilderParams();
        params.setScheme(ServerUrls.gatewayScheme(Scheme.HTTPS));
        params.setHost(ServerUrls.gatewayHost("gateway.api.example"));
        params.setAppKey(App.getInstance().getString(R.string.ali_app_key));
        params.setAppSecret(App.getInstance().getString(R.string.ali_app_secret));
        super.init(params);
    }

    private static class SingletonHolder {
        private static final AliApiService INSTANCE = new AliApiService();
    }

    public static AliApiService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Emits the reply body of a 200 answer, then completes. A failed transport or any other status
     * fails with code -152; the message carries the status and the gateway's error text, e.g.
     * "error response:400 Invalid AppKey".
     */
    public Observable<String> request(String json, String path) {
        return Observable.create(emitter -> {
            ApiRequest request = new ApiRequest(HttpMethod.POST_BODY, path,
                    json.getBytes(SdkConstant.CLOUDAPI_ENCODING));
            sendAsyncRequest(request, new ApiCallback() {
                @Override
                public void onFailure(ApiRequest apiRequest, Exception e) {
                    Logger.info(TAG, "request " + path + " fail: " + e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new MtcException(-152, "request fail"));
                    }
                }

                @Override
                public void onResponse(ApiRequest apiRequest, ApiResponse response) {
                    Logger.info(TAG, "request " + path + " code " + response.getCode());
                    if (emitter.isDisposed()) return;
                    if (response.getCode() == 200) {
                        byte[] body = response.getBody();
                        emitter.onNext(body == null ? "" : new String(body, SdkConstant.CLOUDAPI_ENCODING));
                        emitter.onComplete();
                    } else {
                        emitter.onError(new MtcException(-152, "error response:" + response.getCode() + " "
                                + response.getFirstHeaderValue(SdkConstant.CLOUDAPI_X_CA_ERROR_MESSAGE)));
                    }
                }
            });
        });
    }
}
