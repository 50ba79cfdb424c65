package com.zenrimex.cyvabex.utils;

import android.content.Context;

import zalroren.model.AuthCodeTypeBody;
import zalroren.model.AuthCodeTypeResponse;
import zalroren.model.CheckParentOutCallBody;
import zalroren.model.CheckParentOutCallResponse;
import zalroren.model.EnquireEventBody;
import zalroren.model.EnquireEventResponse;
import zalroren.model.GetAvailableCyvaBexIdsBody;
import zalroren.model.GetAvailableCyvaBexIdsResponse;
import zalroren.model.GetFromPhoneBody;
import zalroren.model.GetFromPhoneResponse;
import zalroren.model.GetQRCodeBody;
import zalroren.model.GetQRCodeResponse;
import zalroren.model.GetVipInfosBody;
import zalroren.model.GetVipInfosResponse;
import zalroren.model.MembershipBody;
import zalroren.model.MembershipResponse;
import zalroren.model.PurchaseBody;
import zalroren.model.PurchaseResponse;
import zalroren.model.QueryUidBody;
import zalroren.model.QueryUidResponse;
import zalroren.model.UploadContactBody;
import zalroren.model.UploadContactResponse;
import zalroren.model.VerifyQRCodeBody;
import zalroren.model.VerifyQRCodeResponse;

import com.google.gson.Gson;
import com.zenrimex.cyvabex.errors.MtcException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The client of the API gateway used outside China: each call posts its body as JSON to one path
 * and parses the JSON reply. The calls block, so callers run them off the main thread.
 */
public class AwsClientFactory {

    private static final String BASE_URL = "https://aws.api.example/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient(ServerUrls.baseUrl(BASE_URL));
    }

    /**
     * One client serves the whole process; the context is not needed to reach it.
     */
    public static ApiClient getClient(Context context) {
        return SingletonHolder.INSTANCE;
    }

    public static class ApiClient {

        private final String baseUrl;
        private final Gson gson = new Gson();
        private final OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        ApiClient(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        /**
         * A failed transport or a status other than 2xx throws code -152, as the other gateway does.
         */
        private <T> T post(String path, Object body, Class<T> responseClass) {
            Request request = new Request.Builder()
                    .url(baseUrl + path)
                    .post(RequestBody.create(JSON, gson.toJson(body)))
                    .build();
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful() || responseBody == null) {
                    throw new MtcException(-152, "error response:" + response.code());
                }
                return gson.fromJson(responseBody.string(), responseClass);
            } catch (IOException e) {
                throw new MtcException(-152, "request fail");
            }
        }

        public MembershipResponse checkMembership(MembershipBody body) {
            return post("phoneverify/checkMembership", body, MembershipResponse.class);
        }

        public AuthCodeTypeResponse getAuthCodeType(AuthCodeTypeBody body) {
            return post("phoneverify/getProvider", body, AuthCodeTypeResponse.class);
        }

        public EnquireEventResponse enquireOfferDetails(EnquireEventBody body) {
            return post("opening/get", body, EnquireEventResponse.class);
        }

        public QueryUidResponse queryUid(QueryUidBody body) {
            return post("relation/toUid", body, QueryUidResponse.class);
        }

        public GetQRCodeResponse getQRCode(GetQRCodeBody body) {
            return post("qrcode/getQrcode", body, GetQRCodeResponse.class);
        }

        public VerifyQRCodeResponse verifyQRCode(VerifyQRCodeBody body) {
            return post("qrcode/verifyQrcode", body, VerifyQRCodeResponse.class);
        }

        public PurchaseResponse purchase(PurchaseBody body) {
            return post("purchase", body, PurchaseResponse.class);
        }

        public UploadContactResponse uploadContact(UploadContactBody body) {
            return post("contact/uploadContact", body, UploadContactResponse.class);
        }

        public CheckParentOutCallResponse checkParentOutCall(CheckParentOutCallBody body) {
            return post("outCall/parentOutCall/vipStatus", body, CheckParentOutCallResponse.class);
        }

        public GetAvailableCyvaBexIdsResponse getAvailableCyvaBexIds(GetAvailableCyvaBexIdsBody body) {
            return post("account/getAvailableCyvaBexIds", body, GetAvailableCyvaBexIdsResponse.class);
        }

        public GetVipInfosResponse getVipInfos(GetVipInfosBody body) {
            return post("membership/getVipInfos", body, GetVipInfosResponse.class);
        }

        public GetFromPhoneResponse getFromPhone(GetFromPhoneBody body) {
            return post("outCall/getFromPhone", body, GetFromPhoneResponse.class);
        }
    }
}
