/*
 * Drives the in-process API the screens use, from the test thread. The Result listener turns
 * LoginModule's callbacks into values the test can wait for by turning the main looper. The tests
 * cover password sign-in and sign-out to an anonymous session, and a meeting-info request from an
 * anonymous session. Two tests use the account app's sign-on with token refresh timed on the
 * refresh thread's own looper, and one covers the double-back quit strategy.
 */
package com.zalmevik.tv.videoconference;

import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.registerPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.standin.AccountAppProvider;
import com.zalmevik.tv.videoconference.util.TvUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the in-process API the screens call: LoginModule over the account SDK, the app strategy.
 */
public class InProcessApiTest extends CoreTestBase {

    /**
     * Holds the latest callback outcome; a success with null data is stored as "done" and an error
     * with null info as "error", so await always sees a non-null value.
     */
    private static class Result implements LoginModule.OnResultListener {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccessResult(CustomerInfo data) {
            value.set(data == null ? "done" : data);
        }

        @Override
        public void onErrorResult(ErrorInfo err) {
            value.set(err == null ? "error" : err);
        }

        /**
         * getAndSet(null) empties the slot after reading, so one Result can serve the next call
         * without returning a stale answer.
         */
        Object await() {
            until(() -> value.get() != null);
            return value.getAndSet(null);
        }
    }

    @Test
    public void signInWithPasswordThenSignOut() {
        String phone = registerPhone("secret1");
        LoginModule login = LoginModule.getInstance();
        Result result = new Result();

        // A wrong password comes back as an error named by the user_pwd_error string and leaves
        // the account signed out.
        login.sdkSignIn(phone, "wrong", 1, result);
        ErrorInfo error = (ErrorInfo) result.await();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_pwd_error), error.getErrorName());
        assertFalse(login.getInfo().isLogin());

        login.sdkSignIn(phone, "secret1", 1, result);
        CustomerInfo info = (CustomerInfo) result.await();
        assertTrue(login.getInfo().isLogin());
        // The signed-in token is both persisted through SPUtil and used as the session token.
        assertEquals(info.token, SPUtil.getInstance().getToken());
        assertEquals(info.token, login.getSessionToken(false));

        // signing out falls back to an anonymous session
        login.exitLogin(result, true);
        result.await();
        assertFalse(login.getInfo().isLogin());
        // After sign-out the session token is an anonymous one, different from the signed-in
        // token.
        assertFalse(info.token.equals(login.getSessionToken(true)));
    }

    @Test
    public void anAnonymousSessionGetsAnAnswerToItsMeetingInfoRequest() {
        String phone = registerPhone("secret2");
        LoginModule login = LoginModule.getInstance();
        Result result = new Result();
        login.sdkSignIn(phone, "secret2", 1, result);
        result.await();
        login.exitLogin(result, true);
        result.await();

        // the server has no meeting info for an anonymous session: the caller is told so
        AtomicReference<String> roomId = new AtomicReference<>("waiting");
        // null is the expected answer here, so the slot starts at "waiting" to tell no reply apart
        // from a null reply.
        login.getMeetingUserInfo(roomId::set);
        until(() -> !"waiting".equals(roomId.get()));
        assertNull(roomId.get());
    }

    /**
     * Both packages are installed, and TvUtil's cached answer is cleared so that useAccountApp
     * checks the installed packages again instead of reusing a value from earlier.
     */
    private static void installAccountApp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : new String[]{TvUtil.PKG_ACCOUNT_APP, TvUtil.PKG_JUUI}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            pm.installPackage(info);
        }
        ReflectionHelpers.setStaticField(TvUtil.class, "sNeedAccountApp", null);
        Robolectric.setupContentProvider(AccountAppProvider.class, AccountAppProvider.AUTHORITY);
    }

    @Test
    public void theAccountAppsSignInReachesTheMeetingAccount() {
        // a TV with the account app and the launcher's video app: the account module reads the
        // account app's sign-on as TvApp does at its start
        installAccountApp();
        AccountAppProvider.Account account = AccountAppProvider.signIn("13800001111", "客厅电视", 4321, 99, 3600);
        assertTrue(TvUtil.useAccountApp());

        new AccountModule().initAccountInfo();
        until(() -> LoginModule.getInstance().getInfo().isLogin());
        CustomerInfo info = LoginModule.getInstance().getInfo();
        assertEquals(account.token, info.token);
        assertEquals(4321, info.customerId);
        assertEquals("客厅电视", info.nickName);
        assertEquals(account.token, SPUtil.getInstance().getToken());

        // the account app renews the token; at 90% of the old one's valid time the module reads it
        AccountAppProvider.Account renewed = AccountAppProvider.signIn("13800001111", "客厅电视", 4321, 99, 3600);
        // The refresh timer runs on its own looper thread, found by its name, not on the main
        // looper.
        Looper refresh = ShadowLooper.getAllLoopers().stream()
                .filter(looper -> "AccountRefresh".equals(looper.getThread().getName())).findFirst().get();
        // 3240 s is 90% of the 3600 passed as the token's valid time, so idling that long makes
        // the next read due.
        shadowOf(refresh).idleFor(Duration.ofSeconds(3240));
        until(() -> renewed.token.equals(LoginModule.getInstance().getInfo().token));
    }

    @Test
    public void theAccountAppsMonthLongSignOnIsReadAgainAtNinetyPercent() {
        // as above, with a token that the account app holds valid for 30 days
        installAccountApp();
        // 30 days in seconds: 2,592,000.
        int month = 30 * 24 * 60 * 60;
        AccountAppProvider.Account account = AccountAppProvider.signIn("13800001111", "客厅电视", 4321, 99, month);

        AccountModule module = new AccountModule();
        module.initAccountInfo();
        until(() -> account.token.equals(LoginModule.getInstance().getInfo().token));

        // the next read is due at 90% of the month, 27 days on, not at once
        Handler refresh = ReflectionHelpers.getField(ReflectionHelpers.getField(module, "mAccountRefresh"), "mThreadHandler");
        // The scheduled read appears as message 0 once the first sign-on has been handled.
        until(() -> refresh.hasMessages(0));
        long due = shadowOf(refresh.getLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // month * 900L is 90% of the month in milliseconds, 2,332,800,000, which exceeds the int
        // range and needs the long; 26 days is 2,246,400,000 ms, so the read is due late in that
        // window.
        assertTrue(String.valueOf(due), due > Duration.ofDays(26).toMillis() && due <= month * 900L);

        // the account app renews the token; at 90% of the month the module reads it
        AccountAppProvider.Account renewed = AccountAppProvider.signIn("13800001111", "客厅电视", 4321, 99, month);
        // 90% of the month is 2,332,800 s, which brings the refresh looper to the scheduled read.
        shadowOf(refresh.getLooper()).idleFor(Duration.ofSeconds(month * 9L / 10));
        until(() -> renewed.token.equals(LoginModule.getInstance().getInfo().token));
    }

    @Test
    public void backTwiceQuitsWhenNoMeetingRuns() {
        // The created activity becomes the current one that quit is handed below.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        // The first back press only shows the exit_hint toast and answers false; a second press
        // answers true.
        assertFalse(StrategyFactory.getStrategy().quitTip());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(StrategyFactory.getStrategy().quitTip());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // With no meeting running, quit ends the process.
        StrategyFactory.getStrategy().quit(home);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
