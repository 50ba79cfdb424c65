package com.zenrimex.cyvabex.facebook;

/**
 * The Facebook user a login returns: id, name, age and gender ("male" or "female"), as the
 * profile sync reads them.
 */
public class ContactMatchResult {
    private String id;
    private String name;
    private int age;
    private String gender;
    private String token;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The access token of the login, which the app's server checks.
     */
    public String getToken() {
        return token;
    }
}
