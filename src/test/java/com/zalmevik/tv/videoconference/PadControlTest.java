/*
 * A TV signs in and pairs with a phone account, then the test checks that PadController carries
 * commands both ways. The phone side is a RemoteTerminal that redeems the TV's pair code and
 * attaches to the same IM group, so every message the TV sends to the group lands in atPhone. The
 * phone first expects a "setting.account" message carrying the TV's token. It then flips the
 * autoUpdate setting with a "setting.common" command. The same command sent as an
 * ACTION_PAD_CONTROL broadcast only takes effect when it comes from this app's own context.
 */
package com.zalmevik.tv.videoconference;

import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.registerPhone;
import static org.junit.Assert.assertEquals;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.business.ActionReceiver;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.im.IMSDK;
import com.zalnovia.standin.AccountServer;
import com.zalnovia.standin.ImServer;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 5: a paired phone drives the TV through PadController over the pairing channel.
 */
public class PadControlTest extends CoreTestBase {

    @Test
    public void pairedPhoneGetsTheAccountAndChangesASetting() throws Exception {
        // The password given here must match the one passed to sdkSignIn below.
        String phone = registerPhone("secret4");
        // A one-element array lets the anonymous listener hand its result back, since a captured
        // local cannot be reassigned.
        CustomerInfo[] tv = new CustomerInfo[1];
        LoginModule.getInstance().sdkSignIn(phone, "secret4", 1, new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                tv[0] = data;
            }

            // Errors are ignored, so a failed sign-in leaves tv[0] null and the wait below never
            // sees success.
            @Override
            public void onErrorResult(ErrorInfo err) {
            }
        });
        until(() -> tv[0] != null);
        // The result is discarded; the call only makes sure the controller instance exists before
        // the pairing channel starts carrying commands.
        PadController.get();

        Parameter.PairCodeInfo[] code = new Parameter.PairCodeInfo[1];
        PairManager.getPairCode(true, info -> code[0] = info);
        until(() -> code[0] != null);
        // The phone acts as the TV's own account: its account is looked up by the TV's token, and
        // its device id "phone-<customerId>" keeps it apart from the TV.
        AccountServer.Account phoneAccount = AccountServer.get().byToken(tv[0].token);
        RemoteTerminal remote = new RemoteTerminal(phoneAccount, tv[0].token, "phone-" + phoneAccount.customerId);
        // The check is synchronous, and a result of 0 is what the test takes as success; the
        // groupId, userId and token it returns are used to attach below.
        Parameter.PairCodeInfo phoneInfo = remote.signal.pairCheckCodeSync(code[0].pairCode);
        assertEquals(0, phoneInfo.result);

        // A copy-on-write list lets the IM callback add messages while the waits below stream over
        // the list.
        List<IMSDK.Msg> atPhone = new CopyOnWriteArrayList<>();
        ImServer.Peer peer = ImServer.get().attach(phoneInfo.groupId, phoneInfo.userId, phoneInfo.token, atPhone::add);
        // The TV joins the group described by its own pair info; 0 is the expected success code.
        assertEquals(0, PairManager.get().join(PairManager.getPairInfo()));
        // on joining, the TV tells the phone who is signed in
        until(() -> atPhone.stream().anyMatch(m -> "setting.account".equals(m.api)));
        IMSDK.Msg account = atPhone.stream().filter(m -> "setting.account".equals(m.api)).findFirst().get();
        assertEquals(tv[0].token, new JSONObject(account.message).getString("token"));

        // The current value is read so that each command flips it, whatever the starting state;
        // for example, false is sent as {"autoUpdate":true}.
        boolean autoUpdate = SPUtil.getInstance().autoUpdate();
        peer.send("setting.common", "set", "{\"autoUpdate\":" + !autoUpdate + "}");
        until(() -> SPUtil.getInstance().autoUpdate() != autoUpdate);
        // the same command as a broadcast on the device (padControl): another app's is not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.remote";
        // The package is installed so that createPackageContext below can build a context for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        // The broadcast carries the original value, so an accepted command turns the setting back
        // and a rejected one leaves it flipped.
        Intent command = new Intent(ActionReceiver.ACTION_PAD_CONTROL)
                .putExtra("method", "setting.common").putExtra("json", "{\"autoUpdate\":" + autoUpdate + "}");
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).sendBroadcast(command);
        // Idling first lets any receiver run before the check, so the unchanged value shows that
        // the broadcast was refused and not merely left undelivered.
        ShadowLooper.idleMainLooper();
        assertEquals(!autoUpdate, SPUtil.getInstance().autoUpdate());
        // The same intent from the app's own context is accepted, so the wait ends once the value
        // is back to its start.
        RuntimeEnvironment.getApplication().sendBroadcast(command);
        until(() -> SPUtil.getInstance().autoUpdate() == autoUpdate);
    }
}
