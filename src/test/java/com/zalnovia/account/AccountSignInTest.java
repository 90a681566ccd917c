/*
 * Runs one account through an auth code request, registration, sign-in, user info and exit against
 * AccountServer. Each asynchronous call reports through result, which checks the HTTP code and
 * queues the reply's "response" object. reply() takes the next queued object, so every call is
 * followed by one reply() in order.
 */
package com.zalnovia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnovia.standin.AccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountSignInTest {
    /**
     * Holds at most four replies; each call's reply is taken before the next call.
     */
    private final BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(4);
    private final ITorvoDexAccountCallback.AccAsynResult result = (code, json) -> {
        // A failure here is thrown on whatever thread runs the callback and queues nothing, so it
        // shows as a "no reply" failure after 25 seconds.
        try {
            assertEquals(200, code);
            replies.add(new JSONObject(json).getJSONObject("response"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    };

    private JSONObject reply() throws InterruptedException {
        JSONObject reply = replies.poll(25, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        return reply;
    }

    @Test
    public void registeredUserSignsInAndWrongPasswordIsRefused() throws Exception {
        ITorvoDexAccount account = ITorvoDexAccount.getMtgAccountInstance();
        // Appends nanoTime modulo 10000, so the number changes from run to run; with a remainder
        // of 42 the phone is 138000042.
        String phone = "1380000" + System.nanoTime() % 10000;
        assertTrue(account.acquireAuthCode(0, phone, result) > 0);
        assertEquals(0, reply().getInt("resultCode"));

        account.register(phone, "000000x", "secret1", result);
        // A made-up code is refused with ERR_AUTH_CODE before the code AccountServer sent is used.
        assertEquals(AccountServer.ERR_AUTH_CODE, reply().getString("errorCode"));
        account.register(phone, AccountServer.get().sentAuthCode(phone), "secret1", result);
        assertEquals(0, reply().getInt("resultCode"));

        account.signIn(phone, "wrong", 1, 2, 1, result);
        assertEquals(AccountServer.ERR_PASSWORD, reply().getString("errorCode"));
        account.signIn("19900000000", "secret1", 1, 2, 1, result);
        assertEquals(AccountServer.ERR_ACCOUNT_NOT_EXIST, reply().getString("errorCode"));

        account.signIn(phone, "secret1", 1, 2, 1, result);
        JSONObject loginInfo = reply().getJSONObject("loginInfo");
        // The token in the reply must be the one the account now holds, with session state 2;
        // exit(false) later brings the state to 0.
        assertEquals(loginInfo.getString("token"), account.getSessionToken(false));
        assertEquals(2, account.getSessionState(false));

        account.getUserInfo(result);
        assertEquals(phone, reply().getJSONObject("customerInfo").getString("mobilePhone"));

        account.exit(false);
        assertEquals(0, account.getSessionState(false));
    }
}
