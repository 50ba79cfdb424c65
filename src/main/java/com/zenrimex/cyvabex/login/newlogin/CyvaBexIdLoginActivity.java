/*
 * Hosts either LoginFragment or SignUpFragment in a single-fragment layout, chosen by the
 * "is_login" extra that start sets. The same flag also picks the screen title. Back presses are
 * ignored while the fragment's Next button shows progress. Results from requests 2, 3 and 4 are
 * passed on to the caller: RESULT_OK or code 3 is copied and the activity finishes.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.cyvabex.R;

public class CyvaBexIdLoginActivity extends BaseActivity {

    /**
     * Started for a result, so the caller later receives RESULT_OK or 3 from the forwarding in
     * onActivityResult.
     */
    public static void start(Activity activity, int requestCode, boolean login) {
        Intent intent = new Intent(activity, CyvaBexIdLoginActivity.class);
        intent.putExtra("is_login", login);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getLogTag() {
        return "CyvaBexIdLoginActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        // A missing extra reads as false, which gives the sign-up title, the same default onCreate
        // uses.
        return getIntent().getBooleanExtra("is_login", false) ?
                getString(R.string.Log_in_with_cyvabex_id) : getString(R.string.Sign_up_with_cyvabex_id);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment initFragment;
        if (getIntent().getBooleanExtra("is_login", false)) {
            initFragment = new LoginFragment();
        } else {
            initFragment = new SignUpFragment();
        }
        // replace puts the chosen fragment into R.id.content, where onBackPressed looks it up.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, initFragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof BaseCyvaBexIdFragment) {
            // Reads the fragment's package-private button directly, and back does nothing while it
            // is in progress.
            if (ProgressButtonController.isInProgress(((BaseCyvaBexIdFragment) fragment).mBtnNext)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 2, 3 and 4 are handled, and any other result, such as
        // RESULT_CANCELED, leaves this activity open.
        if (requestCode == 4 || requestCode == 3 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 3) {
                setResult(3);
                finish();
            }
        }
    }
}
