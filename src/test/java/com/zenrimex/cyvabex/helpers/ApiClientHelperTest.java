/*
 * Drives the app's HTTP clients end to end against a local ApiServer. It covers the gateway helper
 * and AwsApiClientHelper for codes, login tokens, QR links, membership, purchases and uid lookups,
 * plus the GIF, meeting-membership and certification APIs. setUp starts and resets the server,
 * seeds one account, and swaps RxAndroid's main-thread scheduler for the trampoline so each
 * blockingFirst returns on the test thread; tearDown undoes the swap. AccountService hooks such as
 * lastCode, setMembership and setPurchasePaid set server state between calls. Failures are checked
 * through errorCode, which expects the stream to end in an MtcException and returns its code.
 */
package com.zenrimex.cyvabex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cyvabex.server.AccountService;
import com.cyvabex.server.ApiServer;
import com.zenrimex.cyvabex.ali.AliApiClientHelper;
import com.zenrimex.cyvabex.amazon.AwsApiClientHelper;
import com.zenrimex.cyvabex.authentication.bean.CertificationStatusBean;
import com.zenrimex.cyvabex.authentication.bean.CertificationStatusBody;
import com.zenrimex.cyvabex.authentication.http.CertificationApiFactory;
import com.zenrimex.cyvabex.bean.giphy.GiphyBean;
import com.zenrimex.cyvabex.bean.giphy.GiphyClient;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoBean;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberInfoBody;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBean;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberProductBody;
import com.zenrimex.cyvabex.conf.member.http.ConfMemberApiFactory;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.rx.ContextRequest;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalroren.model.GetQRCodeBody;
import zalroren.model.PurchaseBody;
import zalroren.model.QueryUidResponse;
import zalroren.model.UploadContactBody;
import zalroren.model.UploadContactResponse;
import zalroren.model.VerifyQRCodeBody;
import zalroren.model.VerifyQRCodeResponse;

/**
 * Drives the server requests of ApiClientHelper (through the gateway helper and the one used
 * outside China) and the other HTTP clients against the stand-in server started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientHelperTest {

    /**
     * Phone and uid of the one seeded account; other numbers, such as +15550199, are phones with
     * no account.
     */
    private static final String PHONE = "+15550100";
    private static final String UID = "uid-alice";

    private Context context;
    /**
     * An AliApiClientHelper used by most tests; the purchase test builds its own
     * AwsApiClientHelper.
     */
    private ApiClientHelper gateway;

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        // Results are observed on the calling thread instead of the main looper, so the test can
        // wait for them.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        gateway = new AliApiClientHelper();
        // The seeded password is "secret", which the login-token test depends on.
        AccountService.addAccount(UID, PHONE, "alice", "secret");
    }

    @After
    public void tearDown() {
        // Puts back the real main-thread scheduler so the trampoline does not carry into other
        // test classes.
        RxAndroidPlugins.reset();
    }

    /** The code of the MtcException that ends observable. */
    private static int errorCode(Observable<?> observable) {
        // MtcException must be unchecked, since blockingFirst declares none; it is caught here,
        // any other exception fails the test, and a normal value falls through to fail.
        try {
            observable.blockingFirst();
        } catch (MtcException e) {
            return e.getCode();
        }
        fail("expected an MtcException");
        // Never reached, because fail throws; the return only satisfies the compiler.
        return 0;
    }

    @Test
    public void signUpCodeIsSentAndVerifiedOnce() {
        assertTrue(gateway.sendAuthCodeByYP("+15550111").blockingFirst().isSuccess());
        // lastCode reads the code the server issued for that number, so the test need not know it
        // in advance.
        String code = AccountService.lastCode("+15550111");
        assertTrue(gateway.verifyCodeByYP("+15550111", code).blockingFirst().isSuccess());
        // a code is used up once verified
        assertEquals(3, errorCode(gateway.verifyCodeByYP("+15550111", code)));
    }

    @Test
    public void wrongOrMissingCodeGivesTheErrorsCallersHandle() {
        gateway.sendAuthCodeByYP("+15550112").blockingFirst();
        // Picks a code certain to differ from the issued one: 000000, or 111111 if 000000 was
        // issued.
        String wrong = "000000".equals(AccountService.lastCode("+15550112")) ? "111111" : "000000";
        // A wrong code gives 2; a number that was never sent a code gives 3, the same error as a
        // used-up code.
        assertEquals(2, errorCode(gateway.verifyCodeByYP("+15550112", wrong)));
        assertEquals(3, errorCode(gateway.verifyCodeByYP("+15550113", "123456")));
    }

    @Test
    public void loginTokenNeedsTheAccountsPassword() {
        // Login codes for the seeded account are of type "yunpian".
        assertEquals("yunpian", gateway.getAuthCodeType(context, PHONE, 0, "login").blockingFirst());
        assertTrue(gateway.fetchLoginToken(context, 0, PHONE, UID, "secret", null).blockingFirst());
        // A wrong password gives 9; a phone with no account, passed with a null uid, gives 11.
        assertEquals(9, errorCode(gateway.fetchLoginToken(context, 0, PHONE, UID, "wrong", null)));
        assertEquals(11, errorCode(gateway.fetchLoginToken(context, 0, "+15550199", null, "secret", null)));
    }

    @Test
    public void qrCodeResolvesToItsUserAndUnknownCodeFails() {
        // The link is made for group-1 by the seeded uid. Verifying it returns that uid and id,
        // and the same link with an x appended fails with 1041.
        String url = gateway.getQRCodeLink(new GetQRCodeBody(GetQRCodeBody.TYPE_GROUP, "group-1", UID,
                context.getPackageName(), "device", 1, "android", true)).blockingFirst();
        VerifyQRCodeResponse response = gateway.verifyQRCodeLink(new VerifyQRCodeBody(url,
                context.getPackageName(), "device", 1, "android", true)).blockingFirst();
        assertEquals(UID, response.getUid());
        assertEquals("group-1", response.getId());
        assertEquals(1041, errorCode(gateway.verifyQRCodeLink(new VerifyQRCodeBody(url + "x",
                context.getPackageName(), "device", 1, "android", true))));
    }

    @Test
    public void membershipIsUnpaidUntilSet() {
        // With no membership set, checking the seeded phone gives 3004 and a phone with no account
        // gives 4017.
        assertEquals(3004, errorCode(gateway.checkMembership(context, PHONE, null, ApiClientHelper.USAGE_TYPE_LOGIN)));
        assertEquals(4017, errorCode(gateway.checkMembership(context, "+15550199", null, ApiClientHelper.USAGE_TYPE_LOGIN)));
        // An expiry one second in the past counts as lapsed and gives 3005; with Long.MAX_VALUE
        // the check passes and getVipInfos lists one entry.
        AccountService.setMembership(UID, AccountService.MEMBERSHIP_PREMIUM, System.currentTimeMillis() - 1000);
        assertEquals(3005, errorCode(gateway.checkMembership(context, UID, ApiClientHelper.USAGE_TYPE_CHANGE_BIND)));
        AccountService.setMembership(UID, AccountService.MEMBERSHIP_PREMIUM, Long.MAX_VALUE);
        assertTrue(gateway.checkMembership(context, UID, ApiClientHelper.USAGE_TYPE_CHANGE_BIND).blockingFirst());
        assertEquals(1, gateway.getVipInfos(context, UID).blockingFirst().size());
    }

    @Test
    public void purchaseBooksMembershipOnlyWhenPaid() {
        ApiClientHelper aws = new AwsApiClientHelper();
        PurchaseBody body = new PurchaseBody(UID, "premium_monthly", "token-1",
                context.getPackageName(), "device", 1, "android", false);
        // Until the token is marked paid, the purchase result is 3004. After setPurchasePaid the
        // same body gives 1, and the membership check then passes.
        assertEquals(3004, aws.purchase(body).blockingFirst().getResult());
        AccountService.setPurchasePaid("token-1");
        assertEquals(1, aws.purchase(body).blockingFirst().getResult());
        assertTrue(aws.checkMembership(context, UID, ApiClientHelper.USAGE_TYPE_CHANGE_BIND).blockingFirst());
    }

    @Test
    public void uidsAreLookedUpFromAccountsAndContactsMatched() {
        // Of the two phones only the seeded one has an account, so exactly one uid comes back.
        QueryUidResponse uids = gateway.queryUid(context, Arrays.asList(PHONE, "+15550199")).blockingFirst();
        assertEquals(1, uids.getData().getPhoneToUid().size());
        assertEquals(UID, uids.getData().getPhoneToUid().get(0).getUid());

        // A second account is added, with a null password, so one of the uploaded contacts
        // matches.
        AccountService.addAccount("uid-bob", "+15550101", "bob", null);
        ContextRequest<Integer, List<UploadContactResponse.DataBean.PhoneToUidBean>, Object> result =
                gateway.uploadContact(new UploadContactBody(UID, Arrays.asList("+15550101", "+15550199"), 0,
                        context.getPackageName(), "device", 1, "android", true)).blockingFirst();
        // first() holds the number of matches, here 1, and second() the matched uids. An uploader
        // uid with no account fails with -102.
        assertEquals(1, (int) result.first());
        assertEquals("uid-bob", result.second().get(0).getUid());
        assertEquals(-102, errorCode(gateway.uploadContact(new UploadContactBody("uid-nobody",
                Arrays.asList(PHONE), 0, context.getPackageName(), "device", 1, "android", true))));
    }

    @Test
    public void availableIdsLeaveOutTakenOnes() {
        List<String> ids = gateway.getAvailableCyvaBexIds(context, "Alice", "1").blockingFirst();
        // Three suggestions come back, and none of them is "alice", the name the seeded account
        // holds.
        assertEquals(3, ids.size());
        assertFalse(ids.contains("alice"));
    }

    @Test
    public void gifSearchAnswersFromTheLocalSet() {
        // Every result for "happy" must contain it in its title, and a query with no match gives
        // an empty list.
        GiphyBean bean = GiphyClient.getInstance().getApi().getSearchGifObserver("happy", 20, 0).blockingFirst();
        assertFalse(bean.getData().isEmpty());
        for (GiphyBean.DataBean gif : bean.getData()) {
            assertTrue(gif.getTitle().contains("happy"));
        }
        assertTrue(GiphyClient.getInstance().getApi().getSearchGifObserver("no such gif", 20, 0)
                .blockingFirst().getData().isEmpty());
    }

    @Test
    public void meetingMembershipAndCertificationStartEmpty() {
        ConfMemberProductBean products = ConfMemberApiFactory.INSTANCE.getApi()
                .getProduct(new ConfMemberProductBody("common")).blockingFirst();
        // Code 0 with one product, while the seeded uid has no meeting membership data and the
        // phone has no certification details.
        assertEquals(0, products.getCode());
        assertEquals(1, products.getData().size());
        ConfMemberInfoBean info = ConfMemberApiFactory.INSTANCE.getApi()
                .getConfMemberInfo(new ConfMemberInfoBody(UID)).blockingFirst();
        assertNull(info.getData());
        CertificationStatusBean status = CertificationApiFactory.INSTANCE.get()
                .getCertificationStatus(new CertificationStatusBody(PHONE)).blockingFirst();
        assertNull(status.getData().getLegalizePersonInfo());
    }
}
