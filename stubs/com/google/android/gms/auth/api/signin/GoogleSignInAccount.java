/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the account the chooser sent back.
 */
package com.google.android.gms.auth.api.signin;

/**
 * GoogleSignIn fills this from the chooser's extras; a missing extra leaves its getter returning
 * null.
 */
public class GoogleSignInAccount {
    private final String displayName, givenName, familyName, email, id;

    GoogleSignInAccount(String displayName, String givenName, String familyName, String email, String id) {
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.id = id;
    }

    public String getDisplayName() { return displayName; }
    public String getGivenName() { return givenName; }
    public String getFamilyName() { return familyName; }
    public String getEmail() { return email; }
    public String getId() { return id; }
}
