/*
 * Checks the sign-in flow of a meeting from the TV's more menu through to the details list. A menu
 * entry starts the sign-in and shows a QR code; the test reads the link out of that code and posts
 * a form to it the way a phone would. The menu's other entry opens the details dialog, which must
 * then list the signer and a count of one.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.SignInDetialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The host starts a sign-in from the more menu: its QR code shows on the screen, a phone scans it
 * and signs in with a name, and the sign-in details list that name.
 */
public class SignInTest extends MeetingTestBase {

    /**
     * POSTs the form as the request body to the link and returns the HTTP status code; the caller
     * expects 200.
     */
    private static int signInFromPhone(String link, String form) throws Exception {
        HttpURLConnection phone = (HttpURLConnection) new URL(link).openConnection();
        phone.setRequestMethod("POST");
        phone.setDoOutput(true);
        try (OutputStream out = phone.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return phone.getResponseCode();
    }

    @Test
    public void aPhoneSignsInByTheQrCodeAndIsListed() throws Exception {
        createMeeting();
        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "发起签到");
        View qr = meeting.findViewById(R.id.rl_qr_sign);
        until(() -> qr.getVisibility() == View.VISIBLE);

        String link = scan(meeting.findViewById(R.id.ql_sign_in));
        // Takes everything after "code=" in the scanned link as the sign-in code: for a link
        // ending "code=ab12" the code is "ab12".
        String code = link.substring(link.indexOf("code=") + 5);
        assertEquals(200, signInFromPhone(link, "code=" + code + "&nick=%E5%BC%A0%E4%B8%89&contact=13800000000"));

        // Closes the open dialog so the menu can be opened again for the details entry.
        ShadowDialog.getLatestDialog().dismiss();
        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "查看签到");
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof SignInDetialDialog);
        until(() -> texts(details.findViewById(R.id.rv_sign_in)).contains("张三"));
        assertTrue(texts(details.getWindow().getDecorView()).contains("签到人数（1）"));
    }
}
