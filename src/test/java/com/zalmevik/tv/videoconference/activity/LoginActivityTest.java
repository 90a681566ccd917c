package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalnovia.standin.AccountServer;

import org.junit.Test;

/** Job: signing in from the home screen's login entry. */
public class LoginActivityTest extends ScreensTestBase {

    private LoginActivity openLogin() {
        // Stored before launch so the home screen is built with the licence already agreed.
        SPUtil.getInstance().setLicenceAgreed(true);
        EnterActivity home = launch(EnterActivity.class);
        home.findViewById(R.id.rl_login_status).performClick();
        // follow(home) yields the activity that the click started; the cast fails the test if that
        // is not the login screen.
        return (LoginActivity) follow(home);
    }

    /**
     * Fills both fields and presses the login button, so every call is a submit; an empty string
     * leaves that field blank to bring up its toast.
     */
    private static void type(LoginActivity login, String account, String secret) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(secret);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordSignInReportsWrongInputAndSignsIn() {
        String phone = registerPhone("secret7");
        LoginActivity login = openLogin();
        assertEquals(login.getString(R.string.login_or_register), ((TextView) login.findViewById(R.id.tv_title)).getText().toString());

        // Focusing the password tab switches the phone field's hint from input_phone (the
        // verification tab) to input_phone_number_hint, which confirms the switch.
        login.findViewById(R.id.btn_pws_login).requestFocus();
        assertEquals(login.getString(R.string.input_phone_number_hint), ((EditText) login.findViewById(R.id.edit_phone)).getHint().toString());
        // A blank phone is reported before the password is looked at, so the next call, with a
        // phone but no password, reaches the password check; both toasts are read at once, with no
        // wait on the server.
        type(login, "", "");
        assertEquals(login.getString(R.string.input_phone_number_hint), toast());
        type(login, phone, "");
        assertEquals(login.getString(R.string.input_password), toast());
        type(login, phone, "wrong");
        waitFor(() -> toasted(login.getString(R.string.user_pwd_error)));
        type(login, "19900000001", "secret7");
        waitFor(() -> toasted(login.getString(R.string.account_not_exist)));

        type(login, phone, "secret7");
        // On success the screen finishes, and the signed-in name is the phone that signed in.
        waitFor(login::isFinishing);
        assertTrue(LoginModule.getInstance().getInfo().isLogin());
        assertEquals(phone, LoginModule.getInstance().getInfo().name);
    }

    @Test
    public void verificationCodeSignsUpANewPhone() {
        LoginActivity login = openLogin();
        EditText phone = login.findViewById(R.id.edit_phone);
        // the verification tab is the first one
        assertEquals(login.getString(R.string.input_phone), phone.getHint().toString());
        login.findViewById(R.id.btn_get_verification).performClick();
        assertEquals(login.getString(R.string.input_phone), toast());
        phone.setText("12345");
        login.findViewById(R.id.btn_get_verification).performClick();
        assertEquals(login.getString(R.string.phone_error), toast());

        // An 11-digit number that has not been registered before: "135" plus eight zero-padded
        // digits of the microsecond clock, e.g. 123456789012 µs gives 56789012 and "13556789012",
        // and 42 gives "13500000042".
        String number = "135" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        phone.setText(number);
        login.findViewById(R.id.btn_get_verification).performClick();
        waitFor(() -> AccountServer.get().sentAuthCode(number) != null);
        type(login, number, "123");
        // A three-character code is refused with the six-digit toast, read at once without a wait
        // on the server.
        assertEquals(login.getString(R.string.authcode_six), toast());
        type(login, number, AccountServer.get().sentAuthCode(number));
        waitFor(login::isFinishing);
        assertTrue(LoginModule.getInstance().getInfo().isLogin());
    }
}
