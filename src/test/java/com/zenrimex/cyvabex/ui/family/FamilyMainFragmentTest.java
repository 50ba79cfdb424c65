/*
 * Robolectric tests of the family page from the organiser's side. Each test makes an account and a
 * family through the org fake, signs in, and drives the family screen and the screens it starts.
 * Results are read from Realm: the stored family's name, or the stored type of a newly created or
 * invited member. Helpers open the family screen once it shows a given family name, copy a stored
 * family out of Realm, and poll for a member's stored type.
 */
package com.zenrimex.cyvabex.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcOrg;
import com.zenrimex.cyvabex.RoomyDeviceApp;
import com.zenrimex.cyvabex.SignedInUser;
import com.zenrimex.cyvabex.db.ContactProfile;
import com.zenrimex.cyvabex.db.ServerFamily;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.plus.FamilyDialog;
import com.zenrimex.cyvabex.plus.MembershipActivity;
import com.zenrimex.cyvabex.realm.RealmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoomyDeviceApp.class, instrumentedPackages = "com.cyvabex.ui.MtcDelegate")
public class FamilyMainFragmentTest {

    /** Wallet -> Premium Family: the family I bought shows; as its organiser I rename it. */
    @Test
    public void walletShowsMyFamilyAndIRenameIt() {
        Context context = RuntimeEnvironment.getApplication();
        String me = SignedInUser.signIn(context, "15550016301", "Mia");
        int org = MtcOrg.familyBoughtBy(me, "Home"); // bought on another device of mine
        // Setting up the wallet is what brings the family into Realm. The next line waits for that
        // row before the premium family entry is tapped.
        Activity wallet = Robolectric.buildActivity(MembershipActivity.class).setup().get();
        assertTrue(SignedInUser.await(() -> family(org) != null));
        SignedInUser.tap(wallet.findViewById(R.id.v_premium_family));
        // next() hands back the activity started by the tap. The idle lets its container fragment
        // attach before it is read.
        FragmentActivity home = (FragmentActivity) SignedInUser.next();
        SignedInUser.idle(1);
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(content instanceof FamilyMainFragment);
        View root = content.requireView();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(root, "Home")));

        // The name tap leads to two screens in turn. Each reply answers one of them: the first
        // with select id 1, the second with the new name.
        root.findViewById(R.id.tv_name).performClick();
        SignedInUser.reply(home, new Intent().putExtra("extra_select_id", 1));
        SignedInUser.reply(home, new Intent().putExtra("extra_name", "Our home"));
        // family() returns a fresh copy each time, so every poll re-reads the row from Realm.
        assertTrue(SignedInUser.await(() -> "Our home".equals(family(org).getName())));
    }

    /** Add people -> create a new account: the member account is made and joins the family at once. */
    @Test
    public void organiserCreatesAMemberAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // The account is made before the family so the org has an owner uid. Signing in with the
        // same number and name then brings the family along.
        String me = MtcCloud.addAccount("phone", "15550016311", "pw123456", "Ned");
        int org = MtcOrg.familyBoughtBy(me, "Nest");
        SignedInUser.signIn(context, "15550016311", "Ned"); // the family comes with the login
        FragmentActivity home = home("Nest");
        SignedInUser.tap(home.findViewById(R.id.btn_add_member));
        Activity add = SignedInUser.next();
        SignedInUser.tap(add.findViewById(R.id.ll_create_new_account));
        Activity create = SignedInUser.next();
        ((EditText) create.findViewById(R.id.et_username)).setText("nedkid01");
        ((EditText) create.findViewById(R.id.et_password)).setText("4321");
        // The test waits for the create button to become enabled after both fields are set, and
        // only then clicks it.
        assertTrue(SignedInUser.await(() -> create.findViewById(R.id.btn_create_and_add).isEnabled()));
        create.findViewById(R.id.btn_create_and_add).performClick();
        assertTrue(SignedInUser.await(create::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());
        // The new member is found by using the username as the profile name. This path must store
        // type 2.
        assertEquals(2, status(org, "nedkid01"));
    }

    /** Add people -> from friends: the friend picked is invited and waits to join. */
    @Test
    public void organiserInvitesAFriend() {
        Context context = RuntimeEnvironment.getApplication();
        String me = MtcCloud.addAccount("phone", "15550016321", "pw123456", "Ola");
        String pia = MtcCloud.addAccount("phone", "15550016322", "pw", "Pia");
        int org = MtcOrg.familyBoughtBy(me, "Den");
        SignedInUser.signIn(context, "15550016321", "Ola");
        FragmentActivity home = home("Den");
        SignedInUser.tap(home.findViewById(R.id.btn_add_member));
        Activity add = SignedInUser.next();
        SignedInUser.tap(add.findViewById(R.id.tv_from_cyvaBex_friends));
        ArrayList<Person> picked = new ArrayList<>();
        // The friend reaches the add screen as the picker's result, not through a click. The list
        // extra holds one Person for Pia.
        picked.add(Person.fromIds("[phone:15550016322@im.example]", pia, "Pia"));
        SignedInUser.reply(add, new Intent().putParcelableArrayListExtra("picked_persons", picked));
        assertTrue(SignedInUser.await(add::isFinishing));
        // An invited friend is stored with type 4, unlike the 2 stored for a newly created
        // account.
        assertEquals(4, status(org, "Pia"));
        // the family page opened again lists Pia as waiting
        FragmentActivity again = home("Den");
        assertTrue(SignedInUser.listShows(again.getWindow().getDecorView(), context.getString(R.string.Waiting)));
    }

    /** My family's plan ran out: its page lists me, says it expired, and Renew offers the family plan (unpaid). */
    @Test
    public void expiredFamilyOffersRenewal() {
        Context context = RuntimeEnvironment.getApplication();
        String me = MtcCloud.addAccount("phone", "15550016331", "pw123456", "Rex");
        int org = MtcOrg.familyBoughtBy(me, "Loft");
        // The family is marked expired before sign-in, so the login brings it in already expired.
        MtcOrg.familyExpired(org);
        SignedInUser.signIn(context, "15550016331", "Rex");
        FragmentActivity home = home("Loft");
        View root = home.getWindow().getDecorView();
        assertTrue(SignedInUser.listShows(root, context.getString(R.string.You)));
        assertTrue(SignedInUser.shows(root, context.getString(R.string.Premium_Family_expire_organizer_description)));
        // On the expired page this button is the Renew action. The offer is then looked for among
        // the page's child fragments.
        SignedInUser.tap(root.findViewById(R.id.btn_remind_now));
        SignedInUser.idle(1);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.container);
        boolean offered = false;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            offered |= f instanceof FamilyDialog;
        }
        assertTrue(offered);
    }

    /** The family screen, once it shows the family of that name. */
    private static FragmentActivity home(String family) {
        FragmentActivity home = Robolectric.buildActivity(FamilyHomeActivity.class).setup().get();
        assertTrue(SignedInUser.await(() -> SignedInUser.listShows(home.getWindow().getDecorView(), family)));
        return home;
    }

    /**
     * Realm objects are invalid once their Realm closes, so a detached copy is returned. Returns
     * null when no row has that orgId.
     */
    private static ServerFamily family(int orgId) {
        try (Realm realm = RealmHelper.getRealm()) {
            ServerFamily f = realm.where(ServerFamily.class).equalTo("orgId", orgId).findFirst();
            return f == null ? null : f.copy();
        }
    }

    /** The stored status of the member of that name, once stored; -1 when it never is. */
    private static int status(int orgId, String name) {
        // The one-slot array lets the lambda pass a value out. It keeps -1 until a ContactProfile
        // with that name exists.
        int[] status = {-1};
        // The await's own result is ignored. If the profile never appears, the caller gets -1 and
        // its own assertion fails.
        SignedInUser.await(() -> {
            try (Realm realm = RealmHelper.getRealm()) {
                ContactProfile p = realm.where(ContactProfile.class).equalTo("name", name).findFirst();
                status[0] = p == null ? -1 : p.getType();
                return p != null;
            }
        });
        return status[0];
    }
}
