/*
 * Wraps Google Sign-In in one lazily created instance and reports sign-in and sign-out outcomes as
 * JSON strings wrapped in a LoginEvent on the default EventBus. init must run first: it stores the
 * activity and builds a client that requests the email along with the default sign-in data. login
 * starts the sign-in activity under RC_SIGN_IN, and the host activity must pass its result to
 * onActivityResult. That method reads the account from the returned intent and posts a
 * BindingResult with result 1 or 0. logout posts an UnbindResult once sign-out completes.
 */
package com.cylatra.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.cylatra.LoginEvent;

import org.greenrobot.eventbus.EventBus;

public class GoogleLogin {

    private static final String TAG         = "GOOGLE_SIGNIN";
    /**
     * Request code for the sign-in activity started in login; the host activity receives it again
     * along with the result.
     */
    public static final int     RC_SIGN_IN  = 9001;

    private GoogleSignInClient mGoogleSignInClient = null;
    private Activity mainActivity         = null;
    /**
     * Set by onStart from the last signed-in account; null before onStart runs or when no one is
     * signed in.
     */
    GoogleSignInAccount mCurrentAccount   = null;

    private static GoogleLogin sInstance = null;
    public static GoogleLogin getInstance() {
        if( null == sInstance ) {
            sInstance = new GoogleLogin();
        }
        return sInstance;
    }

    private GoogleLogin() {
    }

    public void init(Activity ma) {
        mainActivity = ma;

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(ma, gso);
    }

    public void login() {
        // Clears the cached account first; the listener only logs, and the sign-in intent below is
        // started without waiting for sign-out to finish.
        mGoogleSignInClient.signOut().addOnCompleteListener(mainActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "logout Complete !!!");
                    }
                });
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void logout() {
        // The UnbindResult is posted from the completion listener, so it arrives only after
        // sign-out finishes; the task's success is not checked, so result is 1 either way.
        mGoogleSignInClient.signOut().addOnCompleteListener(mainActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "logout Complete !!!");
                        String msgContent = "{\"callBackHandle\": \"UnbindResult\", \"platform\":\"google\", \"result\": 1}";
                        EventBus.getDefault().post(new LoginEvent(msgContent));
                    }
                });
    }

    public void onStart(Activity act) {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        mCurrentAccount = GoogleSignIn.getLastSignedInAccount(act);
    }

    /**
     * requestCode and resultCode are not consulted; the outcome is read from data alone, and a
     * failed or cancelled sign-in shows up as an ApiException in handleSignInResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the task's failure as an ApiException, so a failed sign-in lands
            // in the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            String personName       = account.getDisplayName();
            String personGivenName  = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail      = account.getEmail();
            String personId         = account.getId();
            Log.i(TAG, "login success: personName = " + personName
                    + "; personGivenName = " + personGivenName
                    + "; personFamilyName = " + personFamilyName
                    + "; personEmail = " + personEmail
                    + "; personId = " + personId);
            // userId is filled with the email address rather than the account id; the email is
            // available because init called requestEmail.
            String msgContent = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"google\", \"result\": 1, " +
                    "\"userId\": \"" + personEmail + "\"}";
            EventBus.getDefault().post(new LoginEvent(msgContent));
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            String msg = "signInResult:failed code=" + e.getStatusCode();
            Log.i(TAG, msg);

            // The failure message carries no errMsg; the status code reaches only the log and the
            // toast.
            String msgContent = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"google\", \"result\": 0 }";
            EventBus.getDefault().post(new LoginEvent(msgContent));
            Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
