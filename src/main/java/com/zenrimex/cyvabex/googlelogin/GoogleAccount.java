package com.zenrimex.cyvabex.googlelogin;

import android.net.Uri;

/**
 * A signed-in Google account: its id, display name, photo and the token that the server checks.
 */
public class GoogleAccount {

    private final String googleId;
    private final String name;
    private final Uri photoUri;
    private final String token;

    public GoogleAccount(String googleId, String name, Uri photoUri, String token) {
        this.googleId = googleId;
        this.name = name;
        this.photoUri = photoUri;
        this.token = token;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the account has no photo.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getToken() {
        return token;
    }
}
