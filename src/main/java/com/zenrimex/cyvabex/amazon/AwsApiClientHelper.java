/*
 * Defines the Amazon-backed implementations of the ApiClientHelper request hooks, each wrapping
 * one call on the client returned by AwsClientFactory in an RxJava Observable that reports its
 * start, success or failure to RpcTracker. Every tracked hook draws an rpc id, reports the start,
 * runs the client call through RxTransformers.applySchedulers(), and zips the id with the response
 * so that success is reported under the same id. Hooks that receive a ContextRequest take the
 * Context from its first element and the body from its second. Hooks that receive only a body use
 * App.getInstance() as the Context. The three hooks for authentication codes and login tokens fail
 * at once instead of calling the client.
 */
package com.zenrimex.cyvabex.amazon;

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
import com.zenrimex.cyvabex.helpers.ApiClientHelper;
import com.zenrimex.cyvabex.helpers.YPApiResultBean;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.utils.AwsClientFactory;
import com.zenrimex.cyvabex.errors.MtcException;

import io.reactivex.Observable;

/**
 * The tracking label passed in each hook is the action name RpcTracker receives, and it does not
 * always match the hook name. For example, getAuthCodeTypeImpl reports "authCodeProvider" and
 * queryUidImpl reports "toUid".
 */
public class AwsApiClientHelper extends ApiClientHelper {

    @Override
    protected Observable<MembershipResponse> checkMembershipImpl(ContextRequest<Context, MembershipBody, Void> data) {
        // RpcTracker.nextRpcId() is evaluated when this method is called, not on subscription, so
        // subscribing twice to the returned Observable reuses one id. On subscription, zip
        // subscribes to the id source first, so rpcTrackStart fires before the client call in the
        // inner map runs. The client call itself runs when the inner Observable is subscribed.
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "checkMembership"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).checkMembership(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    // The zip function only runs once both the id and the response have been
                    // emitted, so success is reported after the response arrives and never when
                    // the call throws.
                    this.rpcTrackOk(id, "checkMembership");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("checkMembership", e));
    }

    @Override
    protected Observable<AuthCodeTypeResponse> getAuthCodeTypeImpl(ContextRequest<Context, AuthCodeTypeBody, Void> data) {
        // The request is still getAuthCodeType, but it is tracked under the label
        // "authCodeProvider", so logs searched by method name will not find it.
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "authCodeProvider"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).getAuthCodeType(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "authCodeProvider");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("authCodeProvider", e));
    }

    @Override
    protected Observable<String> enquireOfferDetailsImpl(ContextRequest<Context, EnquireEventBody, Void> data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "getContent"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).enquireOfferDetails(req.second()))
                        .compose(RxTransformers.applySchedulers())
                        .map(GsonUtils::toJson), (id, res) -> {
                    this.rpcTrackOk(id, "getContent");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("getContent", e));
    }

    @Override
    protected Observable<QueryUidResponse> queryUidImpl(ContextRequest<Context, QueryUidBody, Void> data) {
        // The request is queryUid, but start, success and failure are all recorded under "toUid".
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "toUid"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).queryUid(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "toUid");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("toUid", e));
    }

    @Override
    protected Observable<GetQRCodeResponse> getQRCodeLinkImpl(GetQRCodeBody data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "getQRCode"))
                .zipWith(Observable.just(data)
                        .map(body -> AwsClientFactory.getClient(App.getInstance()).getQRCode(body))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "getQRCode");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("getQRCode", e));
    }

    @Override
    protected Observable<VerifyQRCodeResponse> verifyQRCodeLinkImpl(VerifyQRCodeBody data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "verifyQRCode"))
                .zipWith(Observable.just(data)
                        .map(body -> AwsClientFactory.getClient(App.getInstance()).verifyQRCode(body))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "verifyQRCode");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("verifyQRCode", e));
    }

    @Override
    protected Observable<PurchaseResponse> purchaseImpl(PurchaseBody data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "purchase"))
                .zipWith(Observable.just(data)
                        .map(body -> AwsClientFactory.getClient(App.getInstance()).purchase(body))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "purchase");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("purchase", e));
    }

    @Override
    protected Observable<UploadContactResponse> uploadContactImpl(UploadContactBody data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "uploadContact"))
                .zipWith(Observable.just(data)
                        .map(body -> AwsClientFactory.getClient(App.getInstance()).uploadContact(body))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "uploadContact");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("uploadContact", e));
    }

    @Override
    protected Observable<CheckParentOutCallResponse> checkParentOutCallImpl(ContextRequest<Context, CheckParentOutCallBody, Void> data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "checkParentOutCall"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).checkParentOutCall(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "checkParentOutCall");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("checkParentOutCall", e));
    }

    @Override
    protected Observable<YPApiResultBean> sendAuthCodeByYPImpl(String phone) {
        // Fails with an MtcException as soon as it is subscribed, without touching the client or
        // RpcTracker, so no start or failure is recorded.
        return Observable.error(new MtcException("Not implement"));
    }

    @Override
    protected Observable<YPApiResultBean> verifyCodeByYPImpl(ContextRequest<String, String, Void> data) {
        return Observable.error(new MtcException("Not implement"));
    }

    @Override
    protected Observable<FetchLoginTokenResponse> fetchLoginTokenImpl(ContextRequest<Context, FetchLoginTokenBody, Void> data) {
        // This error carries the code -160, while the other two untracked hooks build MtcException
        // with only a message.
        return Observable.error(new MtcException(-160, "Not implement"));
    }

    @Override
    protected Observable<GetAvailableCyvaBexIdsResponse> getAvailableCyvaBexIdsImpl(ContextRequest<Context, GetAvailableCyvaBexIdsBody, Void> data) {
        // The same pattern as checkMembershipImpl, but with the getAvailableCyvaBexIds client call
        // and label.
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "getAvailableCyvaBexIds"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).getAvailableCyvaBexIds(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "getAvailableCyvaBexIds");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("getAvailableCyvaBexIds", e));
    }

    @Override
    protected Observable<GetVipInfosResponse> getVipInfosImpl(ContextRequest<Context, GetVipInfosBody, Void> data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "getVipInfos"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).getVipInfos(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "getVipInfos");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("getVipInfos", e));
    }

    @Override
    protected Observable<GetFromPhoneResponse> getFromPhoneImpl(ContextRequest<Context, GetFromPhoneBody, Void> data) {
        return Observable.just(RpcTracker.nextRpcId())
                .doOnNext(rpcId -> this.rpcTrackStart(rpcId, "getFromPhone"))
                .zipWith(Observable.just(data)
                        .map(req -> AwsClientFactory.getClient(req.first()).getFromPhone(req.second()))
                        .compose(RxTransformers.applySchedulers()), (id, res) -> {
                    this.rpcTrackOk(id, "getFromPhone");
                    return res;
                }).doOnError(e -> this.rpcTrackFail("getFromPhone", e));
    }

    @Override
    public void rpcTrackStart(int rpcId, String action) {
        // Every start record from this helper is tagged "amazon", which separates it from records
        // made by other ApiClientHelper subclasses that use the same tracker.
        RpcTracker.trackStart(rpcId, action, "amazon");
    }

    @Override
    public void rpcTrackOk(int rpcId, String action) {
        RpcTracker.trackOk(rpcId, action, "amazon");
    }

    @Override
    public void rpcTrackFail(String action, Throwable e) {
        // The failure record takes no rpc id, so a failure is reported by action label and the
        // "amazon" tag only.
        RpcTracker.trackFail(action, "amazon", e);
    }
}
