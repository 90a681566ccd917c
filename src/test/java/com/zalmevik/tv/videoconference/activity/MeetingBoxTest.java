/*
 * Runs the settings screen of a device whose model is set to a meeting box, reaching it through
 * the home screen's rl_screen_share entry. It checks the network page with its info dialog, cable
 * detail, Wi-Fi list, password and enterprise dialogs, then the audio page's microphone switch,
 * the about page's version check and the pairing dialog. Every test opens the screen with
 * openSettings and a page with page. meetingBox sets the model before any screen is built, and
 * anotherBox clears TvUtil's static sSupportExtMic after each test.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.PairDialog;
import com.zalmevik.tv.videoconference.dialog.RemindBigDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.SettingNetDetailDialog;
import com.zalmevik.tv.videoconference.dialog.SettingNetInfoDialog;
import com.zalmevik.tv.videoconference.dialog.SettingWifiDialog;
import com.zalmevik.tv.videoconference.dialog.SettingWifiEapDialog;
import com.zalmevik.tv.videoconference.dialog.SettingWifiPasswordDialog;
import com.zalmevik.tv.videoconference.dialog.MicTypeSelectDialog;
import com.zalmevik.tv.videoconference.fragment.AboutFragment;
import com.zalmevik.tv.videoconference.fragment.AudioFragment;
import com.zalmevik.tv.videoconference.fragment.GeneralFragment;
import com.zalmevik.tv.videoconference.fragment.NetSettingFragment;
import com.zalmevik.tv.videoconference.util.TvUtil;

import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.standin.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Jobs of a meeting box: network settings with their dialogs, and pairing a control pad. The
 * settings pages build their rows from the device type once, so this class runs in a sandbox of
 * its own.
 */
@Config(instrumentedPackages = "com.mingri.util")
public class MeetingBoxTest extends ScreensTestBase {

    @Before
    public void meetingBox() {
        // Build.MODEL is set before any activity is launched, so the screens built later see this
        // model.
        ShadowBuild.setModel("HiMB100");
        SPUtil.getInstance().setLicenceAgreed(true);
    }

    @After
    public void anotherBox() {
        // The static field outlives the test inside this sandbox; setting it back to null keeps a
        // value set under this model from reaching the next test.
        ReflectionHelpers.setStaticField(TvUtil.class, "sSupportExtMic", null);
    }

    /**
     * Builds a scan entry whose signal is the negated argument and whose BSSID ends in it:
     * network("Office", ..., 40) has level -40 and BSSID 00:11:22:33:44:40, so the three networks
     * below differ in both. Frequency 2412 is the 2.4 GHz channel 1.
     */
    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + level;
        result.capabilities = capabilities;
        result.level = -level;
        result.frequency = 2412;
        return result;
    }

    private SettingTvActivity openSettings() {
        EnterActivity home = launch(EnterActivity.class);
        // The home screen of this model hides its exit entry, which the test checks before going
        // on.
        assertEquals(View.GONE, home.findViewById(R.id.rl_exit).getVisibility());
        home.findViewById(R.id.rl_screen_share).performClick();
        return (SettingTvActivity) follow(home);
    }

    /**
     * Clicks the tab row with this label, then waits until the shown fragment is of the asked
     * class and has its view, so the caller can call getView() on the result.
     */
    private static <T> T page(SettingTvActivity settings, int tab, Class<T> cls) {
        row(settings.findViewById(R.id.rv_tab), settings.getString(tab)).performClick();
        waitFor(() -> cls.isInstance(settings.getShowFragment()) && settings.getShowFragment().getView() != null);
        return cls.cast(settings.getShowFragment());
    }

    @Test
    public void networkPageShowsTheCableAndConnectsToWifi() {
        SettingTvActivity settings = openSettings();
        NetSettingFragment net = page(settings, R.string.network, NetSettingFragment.class);
        RecyclerView rows = net.getView().findViewById(R.id.rv_commonly_used);
        // The three rows clicked below (network details, Wi-Fi, Ethernet) have to be laid out
        // before row() can find them.
        waitFor(() -> rows.getChildCount() == 3);

        row(rows, settings.getString(R.string.net_detail)).performClick();
        SettingNetInfoDialog info = (SettingNetInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.net_info_status, settings.getString(R.string.net_connected), settings.getString(R.string.ethernet)),
                ((TextView) info.findViewById(R.id.tv_net_info_status)).getText().toString());
        info.findViewById(R.id.fb_net_info_close).performClick();
        assertFalse(info.isShowing());

        // With the cable still connected, the Wi-Fi row only gives the remove_network_reticle
        // toast and opens no list.
        row(rows, settings.getString(R.string.wifi)).performClick();
        assertEquals(settings.getString(R.string.remove_network_reticle), toast());
        row(rows, settings.getString(R.string.ethernet)).performClick();
        SettingNetDetailDialog cable = (SettingNetDetailDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.ethernet), ((TextView) cable.findViewById(R.id.tv_title_net)).getText().toString());
        cable.dismiss();

        // the cable is pulled: the Wi-Fi list opens, and a secured network asks for its password
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the cable look unplugged, which is what lets the Wi-Fi row
        // open its list.
        shadowOf(cm).setActiveNetworkInfo(null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Office is secured with a pre-shared key, Guest is open, and Corp uses EAP; each kind
        // leads to a different dialog.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Office", "[WPA2-PSK-CCMP][ESS]", 40), network("Guest", "[ESS]", 60),
                network("Corp", "[WPA2-EAP-CCMP][ESS]", 70)));
        row(rows, settings.getString(R.string.wifi)).performClick();
        SettingWifiDialog list = (SettingWifiDialog) ShadowDialog.getLatestDialog();
        RecyclerView networks = list.findViewById(R.id.rv_wifi);
        // All three scanned networks have to be laid out before the first two rows are checked by
        // position.
        waitFor(() -> networks.getChildCount() == 3);
        assertEquals("Office", ((TextView) networks.getChildAt(0).findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("Guest", ((TextView) networks.getChildAt(1).findViewById(R.id.tv_wifi_name)).getText().toString());
        networks.getChildAt(0).performClick();
        SettingWifiPasswordDialog password = (SettingWifiPasswordDialog) ShadowDialog.getLatestDialog();
        assertEquals("Office", ((TextView) password.findViewById(R.id.tv_wifi_name)).getText().toString());
        EditText field = password.findViewById(R.id.et_password);
        // Seven characters keep the submit button disabled and eight enable it, in line with the
        // eight-character minimum of a WPA passphrase.
        field.setText("1234567");
        assertFalse(password.findViewById(R.id.fb_submit).isEnabled());
        field.setText("12345678");
        assertTrue(password.findViewById(R.id.fb_submit).isEnabled());
        password.findViewById(R.id.fb_submit).performClick();
        // The submit only counts once the WifiManager shadow lists a configuration for Office.
        waitFor(() -> configured(wifi, "Office"));

        // an enterprise network asks for an identity and its password
        row(networks, "Corp").performClick();
        // The EAP capability in Corp's scan entry brings up the enterprise dialog, with PEAP shown
        // as its method before anything is chosen.
        SettingWifiEapDialog eap = shown(SettingWifiEapDialog.class);
        assertEquals("PEAP", ((TextView) eap.findViewById(R.id.tv_eap)).getText().toString());
        ((EditText) eap.findViewById(R.id.et_username)).setText("staff");
        ((EditText) eap.findViewById(R.id.et_password)).setText("secret");
        eap.findViewById(R.id.fb_submit).performClick();
        waitFor(() -> configured(wifi, "Corp"));
    }

    @Test
    public void networkPagesShowAStaticCableSetWithoutGatewayOrDns() {
        // A static cable setting with only an address and prefix, stored through NetworkUtil
        // before the settings open, so the network page reads it when it is built.
        IpConfiguration cable = new IpConfiguration();
        cable.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
        cable.setStaticIpConfiguration(new StaticIpConfiguration.Builder().setIpAddress(new LinkAddress("192.168.1.20/24")).build());
        NetworkUtil.setEthConfiguration(cable);
        SettingTvActivity settings = openSettings();
        NetSettingFragment net = page(settings, R.string.network, NetSettingFragment.class);
        RecyclerView rows = net.getView().findViewById(R.id.rv_commonly_used);
        waitFor(() -> rows.getChildCount() == 3);

        row(rows, settings.getString(R.string.net_detail)).performClick();
        SettingNetInfoDialog info = (SettingNetInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.net_info_ip, "192.168.1.20"), ((TextView) info.findViewById(R.id.tv_net_info_ip)).getText().toString());
        // With no gateway or DNS in the static setting, each of those lines shows "-".
        assertEquals(settings.getString(R.string.net_info_gateway, "-"), ((TextView) info.findViewById(R.id.tv_net_info_gateway)).getText().toString());
        assertEquals(settings.getString(R.string.net_info_dns, "-"), ((TextView) info.findViewById(R.id.tv_net_info_dns)).getText().toString());
        info.dismiss();

        row(rows, settings.getString(R.string.ethernet)).performClick();
        SettingNetDetailDialog detail = (SettingNetDetailDialog) ShadowDialog.getLatestDialog();
        // A static setting without gateway or DNS still opens the cable detail dialog.
        assertTrue(detail.isShowing());
        detail.dismiss();
    }

    /**
     * Matches with contains rather than equals, so an SSID stored in quotes, such as "Office" with
     * its quote marks, still counts.
     */
    private static boolean configured(WifiManager wifi, String ssid) {
        for (WifiConfiguration configured : wifi.getConfiguredNetworks()) {
            if (configured.SSID.contains(ssid)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void audioPageSwitchesToTheUsbMicrophone() {
        SettingTvActivity settings = openSettings();
        page(settings, R.string.tab_audio, AudioFragment.class);
        settings.findViewById(R.id.fb_switch_microphone).performClick();
        MicTypeSelectDialog mics = shown(MicTypeSelectDialog.class);
        RecyclerView rows = mics.findViewById(R.id.rv_menu);
        waitFor(() -> rows.getChildCount() > 0);
        // The click goes to the fb_mute_title view inside the USB row, not to the row itself.
        row(rows, settings.getString(R.string.audio_input_usb_mic)).findViewById(R.id.fb_mute_title).performClick();
        assertFalse(mics.isShowing());
        // Mic type 1 is the value the test expects to be stored once the USB microphone is chosen.
        assertEquals(1, SPUtil.getInstance().getMicType());
        assertEquals(settings.getString(R.string.audio_input_usb_mic), ((TextView) settings.findViewById(R.id.tv_audio_built)).getText().toString());
    }

    @Test
    public void aboutPageAsksTheAccountCloudForANewerVersion() {
        SettingTvActivity settings = openSettings();
        AboutFragment about = page(settings, R.string.tab_about, AboutFragment.class);
        about.getView().findViewById(R.id.fb_version_checking).performClick();
        waitFor(() -> toasted(settings.getString(R.string.version_newest)));
    }

    @Test
    public void pairingShowsTheCodeForThePad() {
        SettingTvActivity settings = openSettings();
        GeneralFragment general = page(settings, R.string.tab_general, GeneralFragment.class);
        RecyclerView rows = general.getView().findViewById(R.id.rv_commonly_used);
        waitFor(() -> rows.getChildCount() > 0);
        row(rows, settings.getString(R.string.meetting_control_pair)).performClick();
        PairDialog pair = shown(PairDialog.class);
        View code = pair.findViewById(R.id.layout_code);
        // the code's digits and the layout that shows them are set by two posts
        waitFor(() -> texts(code).size() == 6 && !texts(code).get(5).isEmpty()
                && pair.findViewById(R.id.layout_pair_code).getVisibility() == View.VISIBLE);
        // The six shown digits, joined in order, form the pairing code.
        assertTrue(String.join("", texts(code)).matches("\\d{6}"));

        // a pad enters the code and joins the pairing group; the TV shows it, and removes it once confirmed
        ConferenceTestBase.User pad = ConferenceTestBase.register("平板");
        // The pad is a separate signalling client under its own account, whose device id is built
        // from its customer id.
        RemoteTerminal terminal = new RemoteTerminal(pad.account, pad.token, "pad-" + pad.account.customerId);
        // The pad sends the six digits shown on the TV; a result of 0 is what the test takes as
        // the code being accepted.
        Parameter.PairCodeInfo joined = terminal.signal.pairCheckCodeSync(String.join("", texts(code)));
        assertEquals(0, joined.result);
        // Attaching to the returned group with a handler that ignores messages is what puts the
        // pad in the pairing group that the TV watches.
        ImServer.get().attach(joined.groupId, joined.userId, joined.token, msg -> { });
        // The TV shows the pad's message layout once the pad is in the group.
        waitFor(() -> pair.findViewById(R.id.layout_pair_message).getVisibility() == View.VISIBLE);
        pair.findViewById(R.id.btn_remove_pair).performClick();
        RemindBigDialog sure = shown(RemindBigDialog.class);
        assertEquals(settings.getString(R.string.remove_pair_remind), ((TextView) sure.findViewById(R.id.tv_title)).getText().toString());
        sure.findViewById(R.id.fb_confirm).performClick();
        // Confirming the removal brings the remove_pair_success toast, then the dialog hides the
        // pad's message and shows a code again.
        waitFor(() -> toasted(settings.getString(R.string.remove_pair_success)));
        // back to a code for the next pad
        waitFor(() -> pair.findViewById(R.id.layout_pair_message).getVisibility() == View.GONE
                && pair.findViewById(R.id.layout_pair_code).getVisibility() == View.VISIBLE);
    }
}
