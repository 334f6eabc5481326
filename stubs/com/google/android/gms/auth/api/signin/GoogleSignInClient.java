/*
 * Stand-in for Google Sign-In's GoogleSignInClient. The account chooser belongs to Google Play
 * services: here its intent is started and the host answers it (see GoogleSignIn for the extras).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /** Forgets the signed-in account; the task is complete at once. */
    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return new Task<Void>(null, null);
    }
}
