package com.zenrimex.cyvabex.plus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.R;
import com.huawei.hms.iap.Iap;
import com.zenrimex.cyvabex.Appc;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.ui.sheet.BottomSheetAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The China build (Appc: Alipay, WeChat, Huawei): Buy of the monthly Premium plan asks for a payment
 * method, Alipay or Huawei; Huawei's stand-in answers the purchase as cancelled, and the user stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Appc.class)
public class ChinaPayTest {

    @After
    public void signOutOfHuawei() {
        Iap.setTestSignedIn(false);
    }

    @Test
    public void premiumBuyOffersChinaPlatformsAndCancelledPayStaysUnpaid() {
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);
        Iap.setTestSignedIn(true);
        MembershipActivity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        PremiumDialog dialog = SignedInUser.premiumPage(wallet);
        // plans are subscriptions in this build; Alipay takes the monthly one, WeChat none
        SignedInUser.tap(dialog.getView().findViewById(R.id.plus_one_month));
        SignedInUser.tap(dialog.getView().findViewById(R.id.purchase_button_inner));
        SignedInUser.idle(1);

        BottomSheetAlertDialog sheet = (BottomSheetAlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView methods = sheet.getRecyclerView();
        assertTrue(SignedInUser.listShows(methods, wallet.getString(R.string.Alipay)));
        assertFalse(SignedInUser.shows(methods, wallet.getString(R.string.WeChat)));
        SignedInUser.pick(wallet.getString(R.string.huawei_pay));
        SignedInUser.idle(2);
        assertFalse(sheet.isShowing());
        assertFalse(PremiumManager.isPremium(wallet));
        assertTrue(dialog.isAdded());
    }
}
