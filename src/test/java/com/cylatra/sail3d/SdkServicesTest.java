/*
 * Checks Google and Facebook binding, Facebook sharing, the support screens and Adjust tracking,
 * each driven by JSON game events. Every test starts the app with the unpaid store. For features
 * that open an outside screen, answer sends the event and takes the next activity started for a
 * result. It checks that screen's action and plays back a result code and data, as the other app
 * would. It then returns the callback payload the game got.
 */
package com.cylatra.sail3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.cylatra.aihelp.AIHelpSDK;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SdkServicesTest extends HostedTest {
    static final String TAG = "ELvaChatServiceSdk";
    /**
     * A JSON fragment that is spliced into events. Its zoneId and roleId show up in the log as
     * "5_1001", its zoneId as "server 5", and its roleLevel as userLevel=12.
     */
    static final String PLAYER = "\"nullParam\":1,\"roleLevel\":12,\"roleName\":\"Captain\",\"zoneId\":\"5\",\"roleId\":\"1001\"";

    @Before
    public void startApp() {
        host.start(true, new PlayStoreBillingService());
    }

    /** Sends the event, checks which screen it started, and answers it as the host. */
    private JSONObject answer(String event, String action, int resultCode, Intent data) throws Exception {
        host.send(event);
        // This also removes the intent from Robolectric's queue, so each answer call sees the
        // screen started by its own event; if none was started, screen is null and the next line
        // throws.
        ShadowActivity.IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        // The request code is handed back as it was, so the result reaches whichever handler
        // registered for that screen.
        host.activity.onActivityResult(screen.requestCode, resultCode, data);
        GameHost.settle();
        return last();
    }

    @Test
    public void googleBindingSendsTheChosenEmailAndUnbindWaitsForSignOut() throws Exception {
        String bind = "{\"eventName\":\"Binding\",\"platform\":\"google\"}";
        JSONObject bound = answer(bind, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "captain@example.com").putExtra(GoogleSignIn.EXTRA_ID, "42"));
        assertEquals("{\"callBackHandle\":\"BindingResult\",\"platform\":\"google\",\"result\":1,\"userId\":\"captain@example.com\"}",
                bound.toString());

        // A canceled Google sign-in gives result 0 and shows a toast, whose text is checked as
        // well.
        assertEquals(0, answer(bind, GoogleSignInClient.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null).getInt("result"));
        assertEquals("signInResult:failed code=12501", ShadowToast.getTextOfLatestToast());

        // Unbind opens no screen, so only the payload is checked.
        host.send("{\"eventName\":\"Unbind\",\"platform\":\"google\"}");
        assertEquals("UnbindResult", last().getString("callBackHandle"));
    }

    @Test
    public void facebookBindingAnswersSuccessCancelAndError() throws Exception {
        String bind = "{\"eventName\":\"Binding\",\"platform\":\"facebook\"}";
        JSONObject bound = answer(bind, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "777"));
        assertEquals(1, bound.getInt("result"));
        assertEquals("fb-token", bound.getString("token"));
        assertEquals("777", bound.getString("userId"));

        // The errMsg is compared exactly, with the surrounding spaces and the spelling the app
        // sends.
        assertEquals(" Cancle Login ", answer(bind, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null).getString("errMsg"));
        // RESULT_OK carrying the error extra counts as an error, not a success, so result is 0 and
        // the message becomes errMsg.
        JSONObject failed = answer(bind, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_ERROR, "network down"));
        assertEquals(0, failed.getInt("result"));
        assertEquals("network down", failed.getString("errMsg"));
    }

    @Test
    public void sharingALinkAnswersShareResult() throws Exception {
        String share = "{\"eventName\":\"Shared\",\"url\":\"https://example.com/sail3d\"}";
        // The first share is answered by hand so the URL extra on the started intent can be
        // checked as well.
        host.send(share);
        ShadowActivity.IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals("https://example.com/sail3d", screen.intent.getStringExtra(ShareDialog.EXTRA_URL));
        host.activity.onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("{\"callBackHandle\":\"ShareResult\",\"platform\":\"facebook\",\"result\":1}", last().toString());

        assertEquals(0, answer(share, ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null).getInt("result"));
        assertEquals("full", answer(share, ShareDialog.ACTION_SHARE, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_ERROR, "full")).getString("errMsg"));
    }

    @Test
    public void supportGetsThePlayersIdentityTagsAndLanguage() throws Exception {
        // Language and player identity set here carry over to later support screens opened without
        // their own player data.
        host.send("{\"eventName\":\"SetLanguage\",\"language\":\"en\"}");
        host.send("{\"eventName\":\"CollectGamer\",\"zoneId\":\"5\",\"roleId\":\"1001\",\"roleName\":\"Captain\"}");
        AIHelpSDK.getInstance().showFAQs(new JSONObject());
        assertLogged(TAG, "open FAQs of Sail 3D in en for Captain (5_1001, server 5)");

        // With nullParam 0 the collected player is not used, so the name is empty and the server
        // is -1.
        host.send("{\"eventName\":\"ShowElvaOP\",\"nullParam\":0,\"zoneId\":\"5\"}");
        assertLogged(TAG, "open operation 1 of Sail 3D in en for  (, server -1)");
        // vipLevel 3 gives userType vip and tag vip3, and the PLAYER fields fill userLevel, roleID
        // and serverID.
        host.send("{\"eventName\":\"ShowElvaOP\",\"vipLevel\":\"3\"," + PLAYER + "}");
        assertLogged(TAG, "open operation 1 of Sail 3D in en for Captain (5_1001, server 5) with {vipLevel=3, userLevel=12,"
                + " roleID=1001, userType=vip, serverID=5, elva-custom-metadata={elva-tags=[vip3]}}");

        // vipLevel "0" gives userType normal and tag vip0.
        AIHelpSDK.getInstance().showSingleFAQ(new JSONObject("{\"faqTag\":\"F12\",\"vipLevel\":\"0\"," + PLAYER + "}"));
        assertLogged(TAG, "open FAQ F12 of Sail 3D in en for Captain (5_1001, server 5) with {vipLevel=0, userLevel=12,"
                + " roleID=1001, userType=normal, serverID=5, elva-custom-metadata={elva-tags=[vip0]}}");
        // Without vipLevel no metadata is logged, and the collected identity is used.
        AIHelpSDK.getInstance().showSingleFAQ(new JSONObject("{\"faqTag\":\"F7\"}"));
        assertLogged(TAG, "open FAQ F7 of Sail 3D in en for Captain (5_1001, server 5)");
        AIHelpSDK.getInstance().showConversation(new JSONObject());
        assertLogged(TAG, "open conversation of Sail 3D in en for Captain (, server 1)");

        // A vipLevel that is not a number makes the NumberFormatException propagate out of send.
        assertThrows(NumberFormatException.class,
                () -> host.send("{\"eventName\":\"ShowElvaOP\",\"vipLevel\":\"gold\"," + PLAYER + "}"));
    }

    @Test
    public void trackingEventsReachAdjustWithTheirCallbackParameter() {
        // The key and value become the event's single callback parameter.
        host.send("{\"eventName\":\"LevelUp\",\"token\":\"lvl123\",\"key\":\"level\",\"value\":\"12\"}");
        assertLogged("Adjust", "event lvl123 callback parameters {level=12}");
        // A key with no value adds no parameter, so the map is logged empty.
        host.send("{\"eventName\":\"Register\",\"token\":\"reg456\",\"key\":\"channel\"}");
        assertLogged("Adjust", "event reg456 callback parameters {}");
    }
}
