/*
 * Builds and logs request bodies for account, membership, QR-code, purchase, contact and SMS-code
 * calls. Each is handed to an abstract *Impl method that a subclass implements, and the server
 * result is then checked and shaped into the value sent to the caller. Most public methods share
 * one pipeline: wrap the body in Observable.just, log it, pair it with the Context in a
 * ContextRequest when the Impl needs one, flatMap into the Impl, log the failure or result,
 * validate, and apply the shared schedulers. Usage-type ints map to request codes and to the
 * strings sent to the server. getInstance chooses one instance lazily, based on
 * DeviceUtils.isChina().
 */
package com.zenrimex.cyvabex.helpers;

import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.Logger;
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

import com.zenrimex.cyvabex.amazon.AwsApiClientHelper;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.family.FamilyChecker;
import com.zenrimex.cyvabex.plus.EduChecker;
import com.zenrimex.cyvabex.plus.CyvabexVipChecker;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumChecker;
import com.zenrimex.cyvabex.plus.kids.KidsVipChecker;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.utils.CountryUtils;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.LocaleUtil;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.Observable;

import java.util.List;

import org.json.JSONObject;

public abstract class ApiClientHelper {

    /**
     * Shared by log and error below, so every pipeline that goes through those helpers logs under
     * this tag.
     */
    public static final String TAG = "JusHttp";

    /**
     * Usage types accepted by getMtcUeRequestType and getUsageString, running consecutively from 0
     * to 7; any other int makes both methods throw.
     */
    public static final int USAGE_TYPE_SIGN_UP = 0;
    public static final int USAGE_TYPE_SIGN_UP_CN_KIDS = 1;
    public static final int USAGE_TYPE_LOGIN = 2;
    public static final int USAGE_TYPE_LOGIN_BY_PARENT_PHONE = 3;
    public static final int USAGE_TYPE_ADD_RELATIONSHIP = 4;
    public static final int USAGE_TYPE_CHANGE_BIND = 5;
    public static final int USAGE_TYPE_CHANGE_PASSWORD = 6;
    public static final int USAGE_TYPE_VERIFY_DEVICE = 7;

    /**
     * Wire strings for the usage types; ADD_RELATIONSHIP is sent as the bind-phone string, so
     * these names do not line up one to one with the int constants.
     */
    private static final String USAGE_TYPE_SIGN_UP_STRING = "signUp";
    private static final String USAGE_TYPE_SIGN_UP_CN_KIDS_STRING = "signUpCnKids";
    private static final String USAGE_TYPE_LOGIN_STRING = "login";
    private static final String USAGE_TYPE_LOGIN_BY_PARENT_PHONE_STRING = "loginByParentPhone";
    private static final String USAGE_TYPE_BIND_PHONE_STRING = "bindPhone";
    private static final String USAGE_TYPE_CHANGE_BIND_STRING = "changeBind";
    private static final String USAGE_TYPE_CHANGE_PASSWORD_STRING = "changePassword";
    private static final String USAGE_TYPE_VERIFY_DEVICE_STRING = "verifyDevice";

    /**
     * Collapses the eight usage types into three request codes: both sign-up types give 2, the
     * login, change and verify types give 0, and adding a relationship gives 3. For example,
     * USAGE_TYPE_CHANGE_PASSWORD (6) returns 0.
     */
    public static int getMtcUeRequestType(int usageType) {
        switch (usageType) {
            case USAGE_TYPE_SIGN_UP:
            case USAGE_TYPE_SIGN_UP_CN_KIDS:
                return 2;
            case USAGE_TYPE_LOGIN:
            case USAGE_TYPE_LOGIN_BY_PARENT_PHONE:
            case USAGE_TYPE_CHANGE_BIND:
            case USAGE_TYPE_CHANGE_PASSWORD:
            case USAGE_TYPE_VERIFY_DEVICE:
                return 0;
            case USAGE_TYPE_ADD_RELATIONSHIP:
                return 3;
            default:
                // Exceptions.propagate turns the MtcException into an unchecked throwable so it
                // can be thrown here; it reaches the caller synchronously, not as an Rx error.
                throw Exceptions.propagate(new MtcException("unsupported usageType"));
        }
    }

    /**
     * Maps each usage type to the string placed in a MembershipBody; for example, 4
     * (USAGE_TYPE_ADD_RELATIONSHIP) yields "bindPhone". It is called while the body is built, so
     * an unknown usageType throws out of checkMembership itself, before any Observable is
     * returned.
     */
    public static String getUsageString(int usageType) {
        switch (usageType) {
            case USAGE_TYPE_SIGN_UP:
                return USAGE_TYPE_SIGN_UP_STRING;
            case USAGE_TYPE_SIGN_UP_CN_KIDS:
                return USAGE_TYPE_SIGN_UP_CN_KIDS_STRING;
            case USAGE_TYPE_LOGIN:
                return USAGE_TYPE_LOGIN_STRING;
            case USAGE_TYPE_LOGIN_BY_PARENT_PHONE:
                return USAGE_TYPE_LOGIN_BY_PARENT_PHONE_STRING;
            case USAGE_TYPE_ADD_RELATIONSHIP:
                return USAGE_TYPE_BIND_PHONE_STRING;
            case USAGE_TYPE_CHANGE_BIND:
                return USAGE_TYPE_CHANGE_BIND_STRING;
            case USAGE_TYPE_CHANGE_PASSWORD:
                return USAGE_TYPE_CHANGE_PASSWORD_STRING;
            case USAGE_TYPE_VERIFY_DEVICE:
                return USAGE_TYPE_VERIFY_DEVICE_STRING;
            default:
                throw Exceptions.propagate(new MtcException("unsupported usageType"));
        }
    }

    /**
     * Looks up membership by phone and cyvabexId. The Observable never emits false: result 1 maps
     * to true, and any other result becomes an MtcException carrying the server result and reason,
     * delivered through onError.
     */
    public final Observable<Boolean> checkMembership(Context context, String phone, String cyvabexId,
                                            final int usageType) {
        // The body is built eagerly at call time, so package name, device id, version and region
        // are read now, not on subscription.
        MembershipBody body = new MembershipBody(context.getPackageName(), DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context), DeviceUtils.getPlatform(), DeviceUtils.isChina(), phone,
                getUsageString(usageType)).setCyvabexId(cyvabexId);

        // zipWith against a one-item Observable pairs the body with the Context in a single
        // ContextRequest, which is the shape checkMembershipImpl takes.
        return Observable.just(body)
                .doOnNext((_body) -> log("checkMembership:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, MembershipBody, Void>(context2, body2))
                .flatMap(this::checkMembershipImpl)
                .doOnError((throwable) -> error("checkMembership fail", throwable))
                .doOnNext((_result) -> log("checkMembership result:" + _result.toString()))
                .map((r) -> {
                    // doOnError sits above this check, so an error raised here for a non-1 result
                    // is not logged by it; only errors coming from the Impl are.
                    if (r.getResult() == 1) return true;
                    throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                }).compose(RxTransformers.applySchedulers());
    }

    /**
     * Same check keyed by uid: the phone slot is passed as null and setUid fills the identifier,
     * with identical result handling.
     */
    public final Observable<Boolean> checkMembership(Context context, String uid,
                                            final int usageType) {
        MembershipBody body = new MembershipBody(context.getPackageName(), DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context), DeviceUtils.getPlatform(), DeviceUtils.isChina(), null,
                getUsageString(usageType)).setUid(uid);

        return Observable.just(body)
                .doOnNext((_body) -> log("checkMembership:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, MembershipBody, Void>(context2, body2))
                .flatMap(this::checkMembershipImpl)
                .doOnError((throwable) -> error("checkMembership fail", throwable))
                .doOnNext((_result) -> log("checkMembership result:" + _result.toString()))
                .map((r) -> {
                    if (r.getResult() == 1) return true;
                    throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                }).compose(RxTransformers.applySchedulers());
    }

    /**
     * Asks the server which auth-code provider to use for a phone; result 1 emits the provider
     * string from the response data.
     */
    public final Observable<String> getAuthCodeType(Context context, String phone,
                                           int sdk, String provider) {
        AuthCodeTypeBody body = new AuthCodeTypeBody(context.getPackageName(), DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context), DeviceUtils.getPlatform(), DeviceUtils.isChina(),
                phone, sdk, provider);
        return Observable.just(body)
                .doOnNext((_body) -> log("getAuthCodeType:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, AuthCodeTypeBody, Void>(context2, body2))
                .flatMap(this::getAuthCodeTypeImpl)
                .doOnError((throwable) -> error("getAuthCodeType fail", throwable))
                .doOnNext((_result) -> log("getAuthCodeType result:" + _result.toString()))
                .map((r) -> {
                    if (r.getResult() == 1)
                        return r.getData().getProvider();
                    // Any other result fails with the fixed code -156 and the server reason, with
                    // the raw result placed in the detail as JSON. A result of 3, for example,
                    // gives the detail {"result":3}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", r.getResult());
                    MtcException me = new MtcException(-156, r.getReason());
                    me.withDetail(jsonObject.toString());
                    throw Exceptions.propagate(me);
                }).compose(RxTransformers.applySchedulers());
    }

    /**
     * Sends a snapshot of the user's uid, countries, languages, test-mode flag and five VIP flags,
     * and emits whatever string the Impl returns without checking it.
     */
    public final Observable<String> enquireOfferDetails(Context context) {
        // JTProfileManager.getInstance(context) is fetched again for each field, and every value
        // is read at call time, before subscription.
        EnquireEventBody body = new EnquireEventBody(context.getPackageName(),
                DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina())
                .setUid(JTProfileManager.getInstance(context).getUid())
                .setCountry(CountryUtils.getCountry(JTProfileManager.getInstance(context), context))
                .setDeviceCountry(JTProfileManager.getInstance(context).getDeviceCountry())
                .setPhoneCountry(JTProfileManager.getInstance(context).getPhoneCountry())
                .setLanguage(LocaleUtil.getLocale().getLanguage())
                .setDeviceLanguage(LocaleUtil.getDeviceLocale().getLanguage())
                .setTest(AdvancedSettingsActivity.isTestModeEnabled(context))
                .setVipInfo(new EnquireEventBody.VipInfo()
                        .setCyvabexVip(CyvabexVipChecker.isVip(context))
                        .setPremium(PremiumChecker.isVip(context))
                        .setEdu(EduChecker.isVip(context))
                        .setFamily(FamilyChecker.isVip(context))
                        .setKidsVip(KidsVipChecker.isVip(context)));
        return Observable.just(body)
                .doOnNext((_body) -> log("enquireOfferDetails:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, EnquireEventBody, Void>(context2, body2))
                .flatMap(this::enquireOfferDetailsImpl)
                .doOnError((throwable) -> error("enquireOfferDetails fail", throwable))
                .doOnNext((_result) -> log("enquireOfferDetails result:" + _result))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Resolves uids for a list of phones; the response is emitted unchanged, so callers must
     * inspect its result themselves.
     */
    public final Observable<QueryUidResponse> queryUid(Context context, List<String> phones) {
        QueryUidBody body = new QueryUidBody(phones,
                context.getPackageName(),
                DisplayNames.getDeviceId(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
        return Observable.just(body)
                .doOnNext((_body) -> log("queryUid:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, QueryUidBody, Void>(context2, body2))
                .flatMap(this::queryUidImpl)
                .doOnError((throwable) -> error("queryUid fail", throwable))
                .doOnNext((_result) -> log("queryUid result:" + _result.toString()))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Takes a caller-built body with no Context, so flatMap passes the body straight to the Impl.
     * A response whose isSuccess is false becomes an MtcException with no code or reason;
     * otherwise the URL is emitted.
     */
    public final Observable<String> getQRCodeLink(GetQRCodeBody body) {
        return Observable.just(body)
                .doOnNext((_body) -> log("getQRCodeLink:" + _body.toString()))
                .flatMap(this::getQRCodeLinkImpl)
                .doOnError((throwable) -> error("getQRCodeLink fail", throwable))
                .doOnNext((_result) -> log("getQRCodeLink result:" + _result.toString()))
                .map((r) -> {
                    if (!r.isSuccess()) throw Exceptions.propagate(new MtcException());
                    return r.getUrl();
                })
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Only code 1041 is turned into an error. Every other code is passed to the caller inside the
     * response, and the caller must check getCode itself.
     */
    public final Observable<VerifyQRCodeResponse> verifyQRCodeLink(VerifyQRCodeBody body) {
        return Observable.just(body)
                .doOnNext((_body) -> log("verifyQRCodeLink:" + _body.toString()))
                .flatMap(this::verifyQRCodeLinkImpl)
                .doOnError((throwable) -> error("verifyQRCodeLink fail", throwable))
                .doOnNext((_result) -> log("verifyQRCodeLink result:" + _result.toString()))
                .map((r) -> {
                    switch (r.getCode()) {
                        case 1041:
                            throw Exceptions.propagate(new MtcException(r.getCode()));
                        default:
                            return r;
                    }
                })
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * The purchase response is logged and emitted with no result check.
     */
    public final Observable<PurchaseResponse> purchase(PurchaseBody body) {
        return Observable.just(body)
                .doOnNext((_body) -> log("purchase:" + _body.toString()))
                .flatMap(this::purchaseImpl)
                .doOnError((throwable) -> error("purchase fail", throwable))
                .doOnNext((_result) -> log("purchase result:" + _result.toString()))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Uploads contacts and emits a ContextRequest whose first value is the data version and whose
     * second is the phone-to-uid list.
     */
    public final Observable<ContextRequest<Integer, List<UploadContactResponse.DataBean.PhoneToUidBean>, Object>> uploadContact(UploadContactBody body) {
        return Observable.just(body)
                .doOnNext((_body) -> log("uploadContact:" + _body.toString()))
                .flatMap(this::uploadContactImpl)
                .doOnError((throwable) -> error("uploadContact fail", throwable))
                .doOnNext((_result) -> log("uploadContact result:" + _result.toString()))
                .map((r) -> {
                    // Result 1 continues; any other result fails with the fixed code -102 and the
                    // server reason, so the version and list mapping below runs only on success.
                    switch (r.getResult()) {
                        case 1:
                            return r;
                        default:
                            throw Exceptions.propagate(new MtcException(-102, r.getReason()));
                    }
                })
                .map((r) -> new ContextRequest<>(r.getData().getVersion(), r.getData().getPhoneToUid()))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Logs under its own tag instead of TAG, and failures are formatted by
     * MtcException.describe. The result bean is not checked here.
     */
    public final Observable<YPApiResultBean> sendAuthCodeByYP(String phone) {
        // The phone itself is the request item, so the Impl receives a bare String rather than a
        // ContextRequest.
        return Observable.just(phone)
                .doOnNext((_phone) -> Logger.info("JusSMS.Yunpian", "request, phone:" + _phone))
                .flatMap(this::sendAuthCodeByYPImpl)
                .doOnError((throwable) -> Logger.error("JusSMS.Yunpian", "request fail, throwable:" + MtcException.describe(throwable)))
                .doOnNext((_result) -> Logger.info("JusSMS.Yunpian", "request ok, resultBean:" + String.valueOf(_result)))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Pairs phone and code into a two-value ContextRequest, phone first and code second, for
     * verifyCodeByYPImpl. As with sending, the result bean is not checked and failures are
     * formatted by MtcException.describe.
     */
    public final Observable<YPApiResultBean> verifyCodeByYP(String phone, String code) {
        ContextRequest<String, String, Void> request = new ContextRequest<>(phone, code);
        return Observable.just(request)
                // the verification code itself is kept out of the log
                .doOnNext((_request) ->
                        Logger.info("JusSMS.Yunpian", "verify, phone:" + _request.first() + ", code:***"))
                .flatMap(this::verifyCodeByYPImpl)
                .doOnError((throwable) ->
                        Logger.error("JusSMS.Yunpian", "verify fail, throwable:" +
                                MtcException.describe(throwable)))
                .doOnNext((_result) ->
                        Logger.info("JusSMS.Yunpian", "verify ok, resultBean:" + String.valueOf(_result)))
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Fetches the parent-out-call status for a uid and stores its expiry time and vip flag through
     * PlusManager before emitting the response.
     */
    public final Observable<CheckParentOutCallResponse> checkParentOutCall(Context context,
                                                                  String uid) {
        CheckParentOutCallBody body = new CheckParentOutCallBody(uid);
        return Observable.just(body)
                .doOnNext((_body) -> log("checkParentOutCall:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, CheckParentOutCallBody, Void>(context2, body2))
                .flatMap(this::checkParentOutCallImpl)
                .doOnError((throwable) -> error("checkParentOutCall fail", throwable))
                .doOnNext((_result) -> log("checkParentOutCall result:" + _result.toString()))
                .zipWith(Observable.just(context), ContextRequest::new)
                .map((r) -> {
                    // The second zipWith after the Impl re-pairs the response (first) with the
                    // Context (second), because the Impl returns only the response. The
                    // PlusManager update runs inside map, so the stored state is already updated
                    // when a subscriber receives the response.
                    PlusManager.updateParentOutCall(r.second(),
                            r.first().getData().getParentOutCallExpireTime(),
                            r.first().getData().isVip());
                    return r.first();
                })
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Requests a login token for the given usage type and phone or uid change. It emits true on
     * result 1 and fails with the server result and reason otherwise, so it never emits false.
     */
    public final Observable<Boolean> fetchLoginToken(Context context,
                                            int usageType, String phone, String uid, String oldPhone, String oldCountry) {
        // usageType goes into the body as the raw int, not through getUsageString, and the device
        // id comes from MtcCli.Mtc_CliGetDevIdX rather than DisplayNames.getDeviceId.
        FetchLoginTokenBody body = new FetchLoginTokenBody(usageType,
                phone,
                uid,
                oldPhone,
                oldCountry,
                context.getPackageName(),
                MtcCli.Mtc_CliGetDevIdX(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
        return Observable.just(body)
                .doOnNext((_body) -> log("fetchLoginToken:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, FetchLoginTokenBody, Void>(context2, body2))
                .flatMap(this::fetchLoginTokenImpl)
                .doOnError((throwable) -> error("fetchLoginToken fail", throwable))
                .doOnNext((_result) -> log("fetchLoginToken result:" + _result.toString()))
                .doOnNext((r) -> {
                    // Throwing inside doOnNext turns a non-1 result into onError before the map to
                    // true runs.
                    if (r.getResult() != 1)
                        throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                })
                .map((r) -> true)
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Returns the cyvabexIds list from a result-1 response. Other results fail with the server
     * result and reason.
     */
    public final Observable<List<String>> getAvailableCyvaBexIds(Context context,
                                                        String keyword, String countryCode) {
        // Like the bodies that follow, this one takes its device id from MtcCli.Mtc_CliGetDevIdX.
        GetAvailableCyvaBexIdsBody body = new GetAvailableCyvaBexIdsBody(keyword,
                countryCode,
                context.getPackageName(),
                MtcCli.Mtc_CliGetDevIdX(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
        return Observable.just(body)
                .doOnNext((_body) -> log("getAvailableCyvaBexIds:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, GetAvailableCyvaBexIdsBody, Void>(context2, body2))
                .flatMap(this::getAvailableCyvaBexIdsImpl)
                .doOnError((throwable) -> error("getAvailableCyvaBexIds fail", throwable))
                .doOnNext((_result) -> log("getAvailableCyvaBexIds result:" + _result.toString()))
                .doOnNext((r) -> {
                    // Because the check sits in doOnNext, the map below reads getData only once
                    // the result is 1.
                    if (r.getResult() != 1)
                        throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                })
                .map((r) -> r.getData().getCyvabexIds())
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Fetches VIP entries for a uid. Result 1 emits the vip-info list from the data; any other
     * result fails with the server result and reason.
     */
    public final Observable<List<GetVipInfosResponse.VipInfoBean>> getVipInfos(Context context,
                                                                      String uid) {
        GetVipInfosBody body = new GetVipInfosBody(uid,
                context.getPackageName(),
                MtcCli.Mtc_CliGetDevIdX(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
        return Observable.just(body)
                .doOnNext((_body) -> log("getVipInfos:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, GetVipInfosBody, Void>(context2, body2))
                .flatMap(this::getVipInfosImpl)
                .doOnError((throwable) -> error("getVipInfos fail", throwable))
                .doOnNext((_result) -> log("getVipInfos result:" + _result.toString()))
                .doOnNext((r) -> {
                    if (r.getResult() != 1)
                        throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                })
                .map((r) -> r.getData().getVipInfos())
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Looks up the from-phone for a cyvabexId on behalf of the current profile's uid, which is
     * read from JTProfileManager at call time; result 1 emits the from-phone string.
     */
    public final Observable<String> getFromPhone(Context context, String cyvabexId,
                                        String fromPhone) {
        GetFromPhoneBody body = new GetFromPhoneBody(JTProfileManager.getInstance(context).getUid(),
                cyvabexId,
                fromPhone,
                context.getPackageName(),
                MtcCli.Mtc_CliGetDevIdX(),
                UiUtils.getVersionCode(context),
                DeviceUtils.getPlatform(),
                DeviceUtils.isChina());
        return Observable.just(body)
                .doOnNext((_body) -> log("getFromPhone:" + _body.toString()))
                .zipWith(Observable.just(context), (body2, context2) -> new ContextRequest<Context, GetFromPhoneBody, Void>(context2, body2))
                .flatMap(this::getFromPhoneImpl)
                .doOnError((throwable) -> error("getFromPhone fail", throwable))
                .doOnNext((_result) -> log("getFromPhone result:" + _result.toString()))
                .doOnNext((r) -> {
                    if (r.getResult() != 1)
                        throw Exceptions.propagate(new MtcException(r.getResult(), r.getReason()));
                })
                .map((r) -> r.getData().getFromPhone())
                .compose(RxTransformers.applySchedulers());
    }

    /**
     * Transport hooks implemented by the chosen subclass. Each returns the raw response and leaves
     * logging, result checks and scheduling to the public wrappers above; requests that need a
     * Context receive it as the first value of a ContextRequest.
     */
    protected abstract Observable<MembershipResponse> checkMembershipImpl(ContextRequest<Context, MembershipBody, Void> request);

    protected abstract Observable<AuthCodeTypeResponse> getAuthCodeTypeImpl(ContextRequest<Context, AuthCodeTypeBody, Void> request);

    protected abstract Observable<String> enquireOfferDetailsImpl(ContextRequest<Context, EnquireEventBody, Void> request);

    protected abstract Observable<QueryUidResponse> queryUidImpl(ContextRequest<Context, QueryUidBody, Void> request);

    /**
     * These hooks take only the caller-built body, matching the public methods that have no
     * Context parameter.
     */
    protected abstract Observable<UploadContactResponse> uploadContactImpl(UploadContactBody body);

    protected abstract Observable<GetQRCodeResponse> getQRCodeLinkImpl(GetQRCodeBody body);

    protected abstract Observable<VerifyQRCodeResponse> verifyQRCodeLinkImpl(VerifyQRCodeBody body);

    protected abstract Observable<PurchaseResponse> purchaseImpl(PurchaseBody body);

    protected abstract Observable<CheckParentOutCallResponse> checkParentOutCallImpl(ContextRequest<Context, CheckParentOutCallBody, Void> request);

    protected abstract Observable<FetchLoginTokenResponse> fetchLoginTokenImpl(ContextRequest<Context, FetchLoginTokenBody, Void> request);

    /**
     * The SMS-code hooks return a YPApiResultBean that the wrappers pass on without any result
     * check.
     */
    protected abstract Observable<YPApiResultBean> sendAuthCodeByYPImpl(String phone);

    protected abstract Observable<YPApiResultBean> verifyCodeByYPImpl(ContextRequest<String, String, Void> request);

    protected abstract Observable<GetFromPhoneResponse> getFromPhoneImpl(ContextRequest<Context, GetFromPhoneBody, Void> request);

    protected abstract Observable<GetAvailableCyvaBexIdsResponse> getAvailableCyvaBexIdsImpl(ContextRequest<Context, GetAvailableCyvaBexIdsBody, Void> request);

    protected abstract Observable<GetVipInfosResponse> getVipInfosImpl(ContextRequest<Context, GetVipInfosBody, Void> request);

    /**
     * Request-tracking hooks left to the subclass: start and ok take an int key with the API name,
     * and fail takes the API name with the throwable.
     */
    public abstract void rpcTrackStart(int key, String api);

    public abstract void rpcTrackOk(int key, String api);

    public abstract void rpcTrackFail(String api, Throwable throwable);

    /**
     * Static, so the lambdas in every pipeline can call it; writes an info line under TAG.
     */
    public static void log(String message) {
        Logger.info(TAG, message);
    }

    /**
     * Logs the message together with the throwable under TAG; each wrapper's doOnError uses it.
     */
    public static void error(String message, Throwable throwable) {
        Logger.errorWithException(TAG, message, throwable);
    }

    /**
     * Holder class: the instance is created when getInstance first touches this class, and the JVM
     * runs that class initialization only once.
     */
    private static class InstanceHolder {
        static final ApiClientHelper instance = createApiClientHelper();

        /**
         * An implementation is looked up by class name through JusHelper only when
         * DeviceUtils.isChina() is true. If that lookup yields null, or on any other device, the
         * directly constructed fallback subclass is used.
         */
        private static ApiClientHelper createApiClientHelper() {
            ApiClientHelper apiClientHelper = null;
            if (DeviceUtils.isChina()) {
                apiClientHelper = (ApiClientHelper) JusHelper.getInstanceForName("com.zenrimex.cyvabex.ali.AliApiClientHelper");
            }
            return apiClientHelper != null ? apiClientHelper : new AwsApiClientHelper();
        }
    }

    /**
     * Returns the single lazily created instance; the region decision is made once and is not
     * revisited.
     */
    public static ApiClientHelper getInstance() {
        return InstanceHolder.instance;
    }

}
