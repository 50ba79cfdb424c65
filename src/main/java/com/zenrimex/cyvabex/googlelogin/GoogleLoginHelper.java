/*
 * Wraps the Google Sign-In client: every call builds a client that asks for an ID token for the
 * default_web_client_id string resource. startLoginForResult launches that client's sign-in screen
 * from a fragment, parseResult turns the returned intent into a GoogleAccount, and signOut signs
 * out through a client built with the same options. A single shared instance is created lazily the
 * first time getInstance touches the holder class.
 */
package com.zenrimex.cyvabex.googlelogin;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cyvabex.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

public class GoogleLoginHelper {

    /**
     * The JVM initializes this nested class only on first access, under its class-initialization
     * lock, so INSTANCE is built once and only when getInstance is first called.
     */
    private static class SingletonHolder {
        private static final GoogleLoginHelper INSTANCE = new GoogleLoginHelper();
    }

    public static GoogleLoginHelper getInstance() {
        return GoogleLoginHelper.SingletonHolder.INSTANCE;
    }

    public void startLoginForResult(Fragment fragment, int requestCode) {
        // The sign-in intent is started from the fragment, so the result comes back to that
        // fragment's onActivityResult under the given request code.
        fragment.startActivityForResult(getClient(fragment.requireContext()).getSignInIntent(), requestCode);
    }

    public void signOut(Context context) {
        getClient(context).signOut();
    }

    /**
     * Null when the sign-in screen gave no account (cancelled or failed).
     */
    public GoogleAccount parseResult(Intent data) {
        try {
            GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn
                    .getSignedInAccountFromIntent(data).getResult(ApiException.class);
            return new GoogleAccount(account.getId(), account.getDisplayName(),
                    account.getPhotoUrl(), account.getIdToken());
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * A new client is built on every call from identical options; only the context passed in
     * differs between calls.
     */
    private GoogleSignInClient getClient(Context context) {
        return com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.default_web_client_id))
                        .build());
    }
}
