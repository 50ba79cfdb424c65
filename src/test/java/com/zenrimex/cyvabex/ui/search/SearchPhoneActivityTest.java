/*
 * Drives the search-by-phone screen, where the country code and the number go into separate
 * fields. A number registered through MtcCloud shows its user, and a number without an account
 * shows the invite row. A country code no country has shows the invalid label.
 */
package com.zenrimex.cyvabex.ui.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class SearchPhoneActivityTest {

    /** A number with an account shows its user; a number without one offers an invite. */
    @Test
    public void searchByPhone() {
        Context context = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(context, "15550009001", "Me");
        MtcCloud.addAccount("phone", "+447911123456", "pw", "Pat");
        Activity activity = Robolectric.buildActivity(SearchPhoneActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.edit_country_code)).setText("+44");
        ((EditText) activity.findViewById(R.id.search_view)).setText("7911123456");
        assertTrue(SignedInUser.await(() -> SignedInUser.shows(activity.findViewById(R.id.text_primary), "Pat")));

        ((EditText) activity.findViewById(R.id.search_view)).setText("7911000000");
        View invite = activity.findViewById(R.id.item_invite_friend);
        assertTrue(SignedInUser.await(() -> invite.getVisibility() == View.VISIBLE));
    }

    /** A country code no country has is named invalid. */
    @Test
    public void unknownCountryCodeReadsInvalid() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "15550009002", "Me");
        Activity activity = Robolectric.buildActivity(SearchPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_country_code)).setText("+999");
        // Checked without waiting, so the label must already be set when the code field changes.
        assertTrue(SignedInUser.shows(activity.findViewById(R.id.tv_invalid_country_code),
                activity.getString(R.string.Invalid_country_region)));
    }
}
