/*
 * Tests DazwGoogleSignInCredMgr through its four callbacks, each turned into a string on a
 * blocking queue that next() polls for up to five seconds. The singleton field is reset by
 * reflection before each test, and init receives the audience value the id token is later checked
 * against. Success strings carry the id token and the account name, and payload() decodes the
 * token's middle part to read its JSON claims.
 */
package com.solrarel.androidlibs.googleplayservices.signincredmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DazwGoogleSignInCredMgrTest {
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private DazwGoogleSignInCredMgr signIn;

    @Before
    public void setUp() throws Exception {
        Field f = DazwGoogleSignInCredMgr.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        Robolectric.buildActivity(GPlayActivity.class).setup();
        signIn = DazwGoogleSignInCredMgr.getInstance();
        signIn.init(new IDazwGoogleSignInCredMgrCallbacks() {
            public void OnGoogleCredMgrSignInFailed(String error) { calls.add("failed " + error); }
            public void OnGoogleCredMgrSignInSuccess(String idToken, String account) { calls.add("success " + idToken + " " + account); }
            public void OnGoogleCredMgrSignOutFailed(String error) { calls.add("sign-out failed " + error); }
            public void OnGoogleCredMgrSignOutSuccess() { calls.add("signed out"); }
        }, "server.apps.example");
    }

    private String next() throws InterruptedException {
        return calls.poll(5, TimeUnit.SECONDS);
    }

    /** The payload of the id token in a success callback. */
    private static JSONObject payload(String success) throws Exception {
        assertTrue(success, success.startsWith("success "));
        // split(" ") takes the token as field 1, so spaces in the account name after it do not
        // disturb it.
        String token = success.split(" ")[1];
        // The token is three dot-separated base64url parts in the JWT layout; the second is the
        // payload JSON.
        return new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8));
    }

    @Test
    public void silentSignInFailsUntilTheUserSignsInWithGoogle() throws Exception {
        signIn.signIn(false);
        String failed = next();
        // A failed silent sign-in must carry an error message, not null.
        assertTrue(failed, failed.startsWith("failed ") && !failed.equals("failed null"));

        // The nonce must be the sign-in time in milliseconds, so it has to fall between the two
        // clock readings taken around the call.
        long before = System.currentTimeMillis();
        signIn.signIn(true);
        String success = next();
        long after = System.currentTimeMillis();
        JSONObject token = payload(success);
        assertEquals("server.apps.example", token.getString("aud"));
        long nonce = Long.parseLong(token.getString("nonce"));
        assertTrue(before <= nonce && nonce <= after);
        // The account name passed to the callback matches the token's name claim.
        assertTrue(success.endsWith(" " + token.getString("name")));

        signIn.refreshIdToken();
        // Refreshing gives a token for the same subject claim.
        assertEquals(token.getString("sub"), payload(next()).getString("sub"));
    }

    @Test
    public void logoutForgetsTheAccountForSilentSignIn() throws Exception {
        signIn.signIn(true);
        payload(next());
        signIn.logout();
        assertEquals("signed out", next());
        signIn.signIn(false);
        // After logout the account is forgotten, so silent sign-in fails again.
        assertTrue(next().startsWith("failed "));
    }
}
