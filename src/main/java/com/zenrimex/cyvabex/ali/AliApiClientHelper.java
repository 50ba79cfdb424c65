/*
 * Implements the ApiClientHelper request hooks as RxJava chains that post JSON to AliApiService
 * and map the reply string to a response model. Most hooks zip a one-item Observable carrying a
 * tracker id with the network Observable. Start is logged when the id is emitted and ok inside the
 * zipper. Fail comes from a doOnError placed after the zip, which also sees parse and zipper
 * errors. The two SMS-code hooks instead build a JSON body from device fields via
 * getBaseRequestJSONObject and send it through ypBaseApiRequest, which turns provider failure
 * codes into MtcException values, while the purchase hook emits an error without any network call.
 */
package com.zenrimex.cyvabex.ali;

import com.cyvabex.ui.UiUtils;
import android.content.Context;

import zalroren.model.AuthCodeTypeBody;
import zalroren.model.AuthCodeTypeResponse;
import zalroren.model.CheckParentOutCallBody;
import zalroren.model.CheckParentOutCallResponse;
import zalroren.model.EnquireEventBody;
import zalroren.model.FetchLoginTokenBody;
import zalroren.model.FetchLoginTokenResponse;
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

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.callbacks.RpcTracker;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.ApiClientHelper;
import com.zenrimex.cyvabex.helpers.YPApiResultBean;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.cyvabex.ui.DisplayNames;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request body, serialized with GsonUtils, to a path on AliApiService. Every call
 * reports to RpcTracker under the "aliyun" label: start and ok share one generated id, while fail
 * carries only the rpc name.
 */
public class AliApiClientHelper extends ApiClientHelper {
    @Override
    protected Observable<MembershipResponse> checkMembershipImpl(ContextRequest<Context, MembershipBody, Void> request) {
        // The body is serialized and the request Observable is built when this method is called,
        // not on subscription. generateId also runs only once here, so every resubscription of the
        // returned Observable, such as a retry, reuses the same tracker id. zip subscribes to the
        // just source first and just emits at once, so start is logged before the network source
        // is subscribed.
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "checkMembership"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/phoneverify/checkMembership"),
                        (id, s) -> {
                            // ok is recorded before fromJson runs, so a reply that fails to parse
                            // logs an ok and then, through the doOnError below, a fail for the
                            // same call.
                            rpcTrackOk(id, "checkMembership");
                            return GsonUtils.fromJson(s, MembershipResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("checkMembership", e));
    }

    @Override
    protected Observable<AuthCodeTypeResponse> getAuthCodeTypeImpl(ContextRequest<Context, AuthCodeTypeBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "authCodeProvider"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/phoneverify/getProvider"),
                        (id, s) -> {
                            rpcTrackOk(id, "authCodeProvider");
                            return GsonUtils.fromJson(s, AuthCodeTypeResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("authCodeProvider", e));
    }

    @Override
    protected Observable<String> enquireOfferDetailsImpl(ContextRequest<Context, EnquireEventBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "getContent"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/opening/get"),
                        (id, s) -> {
                            rpcTrackOk(id, "getContent");
                            // The reply is passed through as the raw string with no model parsing,
                            // so content that is not valid JSON reaches the caller instead of
                            // raising an error here.
                            return s;
                        })
                .doOnError(e -> rpcTrackFail("getContent", e));
    }

    @Override
    protected Observable<QueryUidResponse> queryUidImpl(ContextRequest<Context, QueryUidBody, Void> request) {
        // Unlike checkMembershipImpl, parsing happens in a map before the zip, so a reply that
        // fails to parse never reaches the zipper and only a fail is logged.
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "toUid"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/relation/toUid")
                                .map(s -> GsonUtils.fromJson(s, QueryUidResponse.class)),
                        (id, s) -> {
                            rpcTrackOk(id, "toUid");
                            return s;
                        })
                .doOnError(e -> rpcTrackFail("toUid", e));
    }

    @Override
    protected Observable<GetQRCodeResponse> getQRCodeLinkImpl(GetQRCodeBody body) {
        // Takes the body directly rather than inside a ContextRequest, and follows the
        // parse-before-zip order of queryUidImpl.
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "getQRCode"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(body), "/qrcode/getQrcode")
                                .map(s -> GsonUtils.fromJson(s, GetQRCodeResponse.class)),
                        (id, s) -> {
                            rpcTrackOk(id, "getQRCode");
                            return s;
                        })
                .doOnError(e -> rpcTrackFail("getQRCode", e));
    }

    @Override
    protected Observable<VerifyQRCodeResponse> verifyQRCodeLinkImpl(VerifyQRCodeBody body) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "verifyQRCode"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(body), "/qrcode/verifyQrcode")
                                .map(s -> GsonUtils.fromJson(s, VerifyQRCodeResponse.class)),
                        (id, s) -> {
                            rpcTrackOk(id, "verifyQRCode");
                            return s;
                        })
                .doOnError(e -> rpcTrackFail("verifyQRCode", e));
    }

    @Override
    protected Observable<PurchaseResponse> purchaseImpl(PurchaseBody body) {
        // No tracker call is made and AliApiService is not touched; subscribers receive the
        // MtcException in onError as soon as they subscribe.
        return Observable.error(new MtcException("Not implement"));
    }

    @Override
    protected Observable<UploadContactResponse> uploadContactImpl(UploadContactBody body) {
        // Same parse-before-zip order as queryUidImpl, so ok is logged only for a reply that
        // parsed into UploadContactResponse.
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "uploadContact"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(body), "/contact/uploadContact")
                                .map(s -> GsonUtils.fromJson(s, UploadContactResponse.class)),
                        (id, s) -> {
                            rpcTrackOk(id, "uploadContact");
                            return s;
                        })
                .doOnError(e -> rpcTrackFail("uploadContact", e));
    }

    @Override
    protected Observable<YPApiResultBean> sendAuthCodeByYPImpl(String phone) {
        // Wrapping the phone in just defers building the JSON to subscription time, and generateId
        // sits inside flatMap, so unlike the ContextRequest hooks each subscription gets a fresh
        // tracker id. The map lambda may throw the checked JSONException because an RxJava
        // Function is declared to throw Exception.
        return Observable.just(phone)
                .map(s -> getBaseRequestJSONObject()
                        .put("phone", s)
                        .toString())
                .flatMap(s -> Observable.just(RpcTracker.generateId())
                        .doOnNext(id -> rpcTrackStart(id, "sendCode"))
                        .zipWith(ypBaseApiRequest(s, "/phoneValidator/yunpian/sendCode"),
                                (id, s1) -> {
                                    // s1 is already a YPApiResultBean that passed the isSuccess
                                    // check in ypBaseApiRequest, so reaching this point means the
                                    // provider accepted the request.
                                    rpcTrackOk(id, "sendCode");
                                    return s1;
                                })
                        .doOnError(e -> rpcTrackFail("sendCode", e)));
    }

    @Override
    protected Observable<YPApiResultBean> verifyCodeByYPImpl(ContextRequest<String, String, Void> request) {
        // The ContextRequest carries the phone number first and the entered code second; both are
        // added on top of the base device fields before sending.
        return Observable.just(request)
                .map(r -> getBaseRequestJSONObject()
                        .put("phone", r.getFirst())
                        .put("code", r.getSecond())
                        .toString())
                .flatMap(s -> Observable.just(RpcTracker.generateId())
                        .doOnNext(id -> rpcTrackStart(id, "verifyCode"))
                        .zipWith(ypBaseApiRequest(s, "/phoneValidator/yunpian/verifyCode"),
                                (id, s1) -> {
                                    rpcTrackOk(id, "verifyCode");
                                    return s1;
                                })
                        .doOnError(e -> rpcTrackFail("verifyCode", e)));
    }

    @Override
    protected Observable<CheckParentOutCallResponse> checkParentOutCallImpl(ContextRequest<Context, CheckParentOutCallBody, Void> request) {
        // Parses inside the zipper after ok, like checkMembershipImpl, so a reply that fails to
        // parse logs ok and then fail.
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "checkParentOutCall"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/outCall/parentOutCall/vipStatus"),
                        (id, s) -> {
                            rpcTrackOk(id, "checkParentOutCall");
                            return GsonUtils.fromJson(s, CheckParentOutCallResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("checkParentOutCall", e));
    }

    @Override
    protected Observable<FetchLoginTokenResponse> fetchLoginTokenImpl(ContextRequest<Context, FetchLoginTokenBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "fetchLoginToken"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/login"),
                        (id, s) -> {
                            rpcTrackOk(id, "fetchLoginToken");
                            return GsonUtils.fromJson(s, FetchLoginTokenResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("fetchLoginToken", e));
    }

    @Override
    protected Observable<GetAvailableCyvaBexIdsResponse> getAvailableCyvaBexIdsImpl(ContextRequest<Context, GetAvailableCyvaBexIdsBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "getAvailableCyvaBexIds"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/account/getAvailableCyvaBexIds"),
                        (id, s) -> {
                            rpcTrackOk(id, "getAvailableCyvaBexIds");
                            return GsonUtils.fromJson(s, GetAvailableCyvaBexIdsResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("getAvailableCyvaBexIds", e));
    }

    @Override
    protected Observable<GetVipInfosResponse> getVipInfosImpl(ContextRequest<Context, GetVipInfosBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "getVipInfos"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/membership/getVipInfos"),
                        (id, s) -> {
                            rpcTrackOk(id, "getVipInfos");
                            return GsonUtils.fromJson(s, GetVipInfosResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("getVipInfos", e));
    }

    @Override
    protected Observable<GetFromPhoneResponse> getFromPhoneImpl(ContextRequest<Context, GetFromPhoneBody, Void> request) {
        return Observable.just(RpcTracker.generateId())
                .doOnNext(id -> rpcTrackStart(id, "getFromPhone"))
                .zipWith(AliApiService.getInstance()
                                .request(GsonUtils.toJson(request.getSecond()), "/outCall/getFromPhone"),
                        (id, s) -> {
                            rpcTrackOk(id, "getFromPhone");
                            return GsonUtils.fromJson(s, GetFromPhoneResponse.class);
                        })
                .doOnError(e -> rpcTrackFail("getFromPhone", e));
    }

    @Override
    public void rpcTrackStart(int id, String rpc) {
        // All three tracker hooks pass the same fixed aliyun label, so every call from this helper
        // is recorded under one backend label.
        RpcTracker.start(id, rpc, "aliyun");
    }

    @Override
    public void rpcTrackOk(int id, String rpc) {
        RpcTracker.ok(id, rpc, "aliyun");
    }

    @Override
    public void rpcTrackFail(String rpc, Throwable thr) {
        // The doOnError lambdas have only the Throwable in scope, not the id, so fail is reported
        // by rpc name and label alone.
        RpcTracker.fail(rpc, "aliyun", thr);
    }

    /**
     * Parses the reply into YPApiResultBean and lets it through only when isSuccess is true;
     * otherwise the chain errors with an MtcException chosen by the provider code.
     * Exceptions.propagate returns a RuntimeException or Error unchanged and wraps any other
     * Throwable in a RuntimeException, so if MtcException is checked it reaches onError wrapped.
     */
    private static Observable<YPApiResultBean> ypBaseApiRequest(String requestJson, String path) {
        return AliApiService.getInstance()
                .request(requestJson, path)
                .map(s -> GsonUtils.fromJson(s, YPApiResultBean.class))
                .map(b -> {
                    // Map the SMS provider's error codes to typed errors
                    if (!b.isSuccess()) {
                        // Example: a bean with isSuccess false and code 40033 becomes MtcException
                        // code 2 with the message sms code error.
                        if (b.getCode() == 40033) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(2, "sms code error"));
                        } else if (b.getCode() == 40031 || b.getCode() == 40032) {
                            // Both 40031 and 40032 collapse to code 3, so callers cannot tell
                            // these two provider codes apart.
                            throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(3, "sms code expired"));
                        } else if (b.getCode() == 42900) {
                            // 42900 maps to code 4, the too-many-requests case named in the
                            // message.
                            throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(4, "request too many times"));
                        } else {
                            // Any other failing code, such as 50000, yields code -152 with the
                            // provider message appended to the error response prefix.
                            throw io.reactivex.exceptions.Exceptions.propagate(new MtcException(-152, "error response:" + b.getMessage()));
                        }
                    }
                    // A successful bean is returned whatever its code, since the code is only
                    // examined on failure.
                    return b;
                });
    }

    /**
     * Holds the fields shared by both SMS-code requests. appVersion is the numeric version code
     * converted to a string, so version code 12 is sent as the JSON string 12 rather than the
     * number 12. A JSONException thrown here surfaces through the calling map lambdas as an
     * onError.
     */
    private static JSONObject getBaseRequestJSONObject() throws JSONException {
        return new JSONObject()
                .put("deviceId", DisplayNames.getDeviceId())
                .put("appVersion", String.valueOf(UiUtils.getVersionCode(App.getInstance())))
                .put("packageName", App.getInstance().getPackageName())
                .put("channel", DeviceUtils.getChannel());
    }
}
