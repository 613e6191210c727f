/*
 * Runs the app's start, consent, country, log-in, registration, password, account-security,
 * credential and Me-tab screens under Robolectric, mostly against a backend brought up by
 * TestBackend.start(). The helpers chain: logIn fills and submits a fresh log-in screen;
 * requestCode taps the get-code button and reads the code back from the shared backend on port
 * 8090; registerNewPhone and changePassword both build on requestCode. nextStarted waits for and
 * consumes one started activity, because many starts happen off the main thread. State carried
 * between screens lives in shared preferences (first-run flag, login flag, tokens, credential
 * times) and in GlobalConfig's region type, which the country tests set to 0 and always restore to
 * 1 in finally.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.ilop.eyrizon.SDKInitHelper;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.about.AboutActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginPhoneRegisterActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginUpPassPhoneActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.PrivacyPolicy;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.StartActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.MineFragment;
import com.aliyun.iot.ilop.eyrizon.page.me.AccountSecurityActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.AllIPCameraAlbumActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.MeSettingActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.NoticeSysNoticeListActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.PersonalActivity;
import com.aliyun.iot.ilop.eyrizon.utils.LoginUtil;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ipcview.activity.vip.MyOrderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Random;

import standin.backend.BackendServer;

/** Start-up, country, log-in, password, account security, credential refresh and the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    /**
     * These are credentials the backend is expected to know already. Logging in with them must
     * store user id "1" and nickname "Demo".
     */
    private static final String DEMO_PHONE = "13800000001";
    private static final String DEMO_PASSWORD = "demo1234";

    /**
     * The one application object whose preferences and started-activity queue every test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity the app started, waiting for it when a worker thread or the backend starts it. */
    private Intent nextStarted() {
        // The peek leaves the intent queued, so polling does not consume it. Only once an intent
        // is there is it taken, so each call consumes exactly one start, in order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The screen is built with the given intent and taken through create, start and resume
        // before being returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void notFirstRun() {
        // With isNewApp false, the start screen is expected to skip consent. commit writes
        // synchronously, so the value is in place before the next screen reads it.
        app.getSharedPreferences("save_first_run", Context.MODE_PRIVATE).edit().putBoolean("isNewApp", false).commit();
    }

    private void logIn(String account, String password) {
        // A new log-in screen is built on each call and not returned, so callers see the outcome
        // only through toasts, preferences or nextStarted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uname)).setText(account);
        ((EditText) login.findViewById(R.id.upass)).setText(password);
        login.findViewById(R.id.loginss).performClick();
    }

    private String requestCode(Activity screen, String account) {
        TextView getCode = screen.findViewById(R.id.tvGetNum);
        getCode.performClick();
        // A countdown such as "59s" replacing the button text shows the request was accepted. Only
        // then is the code read, so the read does not race the send.
        waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        return BackendServer.startShared(8090).codeSentTo(account);
    }

    /** A new account on the backend, registered on the app's own screen. */
    private String registerNewPhone(String password) {
        // An 11-digit number starting with 137; nextInt returning 42 gives "13700000042", since
        // %08d pads to eight digits. The random tail makes a clash with an already registered
        // number unlikely.
        String phone = String.format("137%08d", new Random().nextInt(100_000_000));
        LoginPhoneRegisterActivity screen = Robolectric.buildActivity(LoginPhoneRegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextPhoneNum)).setText(phone);
        String code = requestCode(screen, phone);
        ((EditText) screen.findViewById(R.id.upass)).setText(password);
        ((EditText) screen.findViewById(R.id.editTextCode)).setText(code);
        // The check box is ticked before registering, and the screen finishing is taken as the
        // sign that registration succeeded.
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.loginRegister).performClick();
        waitFor(screen::isFinishing);
        return phone;
    }

    private void changePassword(int uiFlag, String phone, String newPassword) {
        SDKInitHelper.init(app);
        // uiFlag picks the mode. 1 is the value the log-in screen's forgotten-password link sends,
        // and the logged-in change passes 2.
        LoginUpPassPhoneActivity screen = open(LoginUpPassPhoneActivity.class,
                new Intent(app, LoginUpPassPhoneActivity.class).putExtra("uiFlag", uiFlag));
        ((EditText) screen.findViewById(R.id.editTextPhoneNum)).setText(phone);
        String code = requestCode(screen, phone);
        ((EditText) screen.findViewById(R.id.upass)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.upass_old)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.editTextCode)).setText(code);
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.confirm).performClick();
        waitFor(screen::isFinishing);
    }

    private void assertLogInRefused(String account, String password, String message) {
        logIn(account, password);
        // Passes only if the latest toast equals message exactly, so callers must give the full
        // text.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void firstStartAsksConsentThenGoesToLogInAndTheNextStartSkipsIt() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The consent text carries exactly two clickable spans. The first opens the privacy screen
        // with a url extra; the second opens a url ending in the cloud storage services path.
        links[0].onClick(text);
        Intent agreement = shadowOf(start).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://iot.vendor.example/provider/privacy/yuncunchu", agreement.getStringExtra("url"));
        links[1].onClick(text);
        assertTrue(shadowOf(start).getNextStartedActivity().getStringExtra("url").endsWith("/privacy/cloud/storage/services"));

        consent.findViewById(R.id.tv_cancel).performClick();
        // Cancel finishes the start screen without going anywhere else.
        assertTrue(start.isFinishing());

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Consent was not accepted, so a second start shows the dialog again.
        consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.tv_sure).performClick();
        assertFalse(consent.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Accepting closes the dialog, goes to log-in and sets the country code to "86".
        assertEquals("86", IoTSmart.getCountry().code);

        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(StartActivity.class).setup();
        // After acceptance, a third start adds no dialog: the count of shown dialogs is unchanged,
        // and it goes straight to log-in.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void countryChoiceGoesOnToLogInAsTheStartScreenSays() {
        notFirstRun();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Region type 0 is the setting under which the next screen is the country list.
        // GlobalConfig comes from getInstance, so finally restores 1 even when an assertion fails.
        GlobalConfig.getInstance().getInitConfig().setRegionType(0);
        try {
            Intent intent = nextStarted();
            assertEquals(CountryListActivity.class.getName(), intent.getComponent().getClassName());
            CountryListActivity countries = open(CountryListActivity.class, intent);
            ListView list = countries.findViewById(R.id.countryList);
            // Item 0 reads "China  +86". Picking it finishes the list, sets code 86 and continues
            // to log-in.
            assertEquals("China  +86", list.getAdapter().getItem(0));
            shadowOf(list).performItemClick(0);
            assertTrue(countries.isFinishing());
            assertEquals("86", IoTSmart.getCountry().code);
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            GlobalConfig.getInstance().getInitConfig().setRegionType(1);
        }
    }

    @Test
    public void logInByPasswordStoresTheUserAndOpensTheMainScreen() {
        TestBackend.start();
        logIn(DEMO_PHONE, DEMO_PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A password log-in stores the login flag, a non-empty access token, the user id and the
        // user's nickname.
        assertTrue(SharedDataUtil.getSharedBooleanData(app, "isLogin", false));
        assertFalse(SharedDataUtil.getSharedStringData(app, "accessToken").isEmpty());
        assertEquals("1", SharedDataUtil.getSharedStringData(app, "userId"));
        assertEquals("Demo", UserManager.getCurrentMonitorUserBean().getNickName());
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        TestBackend.start();
        String phone = registerNewPhone("first123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        // The forgotten-password link sends uiFlag 1. changePassword then opens the change screen
        // itself with that same flag.
        assertEquals(1, forgot.getIntExtra("uiFlag", 0));

        changePassword(1, phone, "second123");
        // After a reset, the app returns to log-in, the old password is refused and only the new
        // one opens the main screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertLogInRefused(phone, "first123", "Wrong account or password");
        logIn(phone, "second123");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedWhileLoggedIn() {
        TestBackend.start();
        String phone = registerNewPhone("first123");
        logIn(phone, "first123");
        // This consumes the main-screen start, so the next nextStarted sees only what follows the
        // password change.
        nextStarted();
        changePassword(2, phone, "third123");
        assertLogInRefused(phone, "first123", "Wrong account or password");
        logIn(phone, "third123");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountSecurityShowsTheAccountAndDeletesIt() {
        TestBackend.start();
        String phone = registerNewPhone("gone1234");
        logIn(phone, "gone1234");
        nextStarted();
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        TextView password = security.findViewById(R.id.upPassword);
        // The masked password appears once the account data has loaded, and the wxTextView field
        // shows the Unbound string.
        waitFor(() -> "******".equals(password.getText().toString()));
        assertEquals(security.getString(R.string.Unbound), ((TextView) security.findViewById(R.id.wxTextView)).getText().toString());

        security.findViewById(R.id.logoff_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ts_yes).performClick();
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The delete flow asks for confirmation; yes starts log-in with FLAG_ACTIVITY_CLEAR_TASK
        // set, so no earlier screen stays beneath it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SharedDataUtil.getSharedBooleanData(app, "isLogin", true));
        // Afterwards the login flag is false and the backend reports the number as not registered.
        assertLogInRefused(phone, "gone1234", "This account is not registered");
    }

    @Test
    public void credentialRefreshStoresTheIdentityAndItsFailureLogsOff() {
        TestBackend.start();
        logIn(DEMO_PHONE, DEMO_PASSWORD);
        nextStarted();
        LoginUtil.getInstance().asyncRefreshCredential(app);
        // A successful refresh stores an identity starting with "identity-" under ALiYunIdentity.
        waitFor(() -> SharedDataUtil.getSharedStringData(app, "ALiYunIdentity").startsWith("identity-"));

        // With the refresh token's creation time set to 0, the next refresh is expected to fail,
        // show this toast and send the user to log-in.
        app.getSharedPreferences("iot_credential", Context.MODE_PRIVATE).edit().putLong("refreshTokenCreateTime", 0).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginUtil.getInstance().asyncRefreshCredential(app);
        waitFor(() -> "权限过期，需要重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void meTabShowsTheUserAndOpensItsScreens() {
        TestBackend.start();
        logIn(DEMO_PHONE, DEMO_PASSWORD);
        nextStarted();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = MineFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists for the assertions
        // that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View view = mine.getView();
        assertEquals("Demo", ((TextView) view.findViewById(R.id.userName)).getText().toString());
        TextView cameras = view.findViewById(R.id.eqNumber);
        // The device count is filled in asynchronously, so it is waited on.
        waitFor(() -> cameras.getText().toString().endsWith("smart devices"));

        view.findViewById(R.id.avatar).performClick();
        // Each tap's started intent is opened as a real screen, so that screen's content can be
        // checked as well as the target class.
        PersonalActivity personal = open(PersonalActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(DEMO_PHONE, ((TextView) personal.findViewById(R.id.personalNumber)).getText().toString());
        assertEquals("Demo", ((TextView) personal.findViewById(R.id.personalName)).getText().toString());

        view.findViewById(R.id.set_layout).performClick();
        MeSettingActivity settings = open(MeSettingActivity.class, shadowOf(host).getNextStartedActivity());
        settings.findViewById(R.id.accountSecurityText).performClick();
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.aboutText).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        view.findViewById(R.id.sharebtn).performClick();
        NoticeSysNoticeListActivity notices = open(NoticeSysNoticeListActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = notices.findViewById(R.id.noticeList);
        // The notice list loads two entries. Row 1 is built through the adapter with no recycled
        // view and shows "Cloud storage".
        waitFor(() -> list.getAdapter().getCount() == 2);
        View notice = list.getAdapter().getView(1, null, list);
        assertEquals("Cloud storage", ((TextView) notice.findViewById(R.id.titleTextView)).getText().toString());

        view.findViewById(R.id.piture_tv).performClick();
        assertEquals(AllIPCameraAlbumActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.yunOrderSt).performClick();
        Intent orders = shadowOf(host).getNextStartedActivity();
        assertEquals(MyOrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The Me tab opens the order list with uiFlag 0.
        assertEquals(0, orders.getIntExtra("uiFlag", -1));
    }

    @Test
    public void startCommandShowsTheConsentDialogOnACleanFirstRun() {
        String screens = StartApp.run(app);
        // The returned text is passed as the failure message, so a failing check prints everything
        // run returned.
        assertTrue(screens, screens.contains("StartActivity"));
        assertTrue(screens, screens.contains("《User Agreement》"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void savedLogInGoesToMainUntilTheRefreshTokenRunsOut() {
        TestBackend.start();
        logIn(DEMO_PHONE, DEMO_PASSWORD);
        nextStarted();
        notFirstRun();
        Robolectric.buildActivity(StartActivity.class).setup();
        // With the first-run flag off and a saved log-in, the start screen goes straight to the
        // main screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        app.getSharedPreferences("iot_credential", Context.MODE_PRIVATE).edit()
                .putLong("iotTokenCreateTime", 0).putLong("refreshTokenCreateTime", 0).commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void countryOfAnotherRegionRestartsAndLogInFollowsTheChosenCountry() {
        notFirstRun();
        Robolectric.buildActivity(StartActivity.class).setup();
        GlobalConfig.getInstance().getInitConfig().setRegionType(0);
        try {
            CountryListActivity countries = open(CountryListActivity.class, nextStarted());
            // Item 2 sets country code "1" and shows the restart toast. Two seconds of main-looper
            // time later, the process kill is recorded by ShadowProcess.
            shadowOf((ListView) countries.findViewById(R.id.countryList)).performItemClick(2);
            assertEquals("1", IoTSmart.getCountry().code);
            assertEquals(app.getString(R.string.region_restart_confirm), ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            GlobalConfig.getInstance().getInitConfig().setRegionType(1);
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("United States", ((TextView) login.findViewById(R.id.updateCountry)).getText().toString());
        // After the switch, log-in shows United States and hides both the phone and SMS-code
        // options.
        assertEquals(View.GONE, login.findViewById(R.id.phone_tv).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.code_tv).getVisibility());
        login.findViewById(R.id.select_layout).performClick();
        CountryListActivity again = open(CountryListActivity.class, shadowOf(login).getNextStartedActivity());
        shadowOf((ListView) again.findViewById(R.id.countryList)).performItemClick(0);
        Intent relogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        LoginActivity china = open(LoginActivity.class, relogin);
        // Choosing item 0 again restarts log-in with the phone option visible.
        assertEquals(View.VISIBLE, china.findViewById(R.id.phone_tv).getVisibility());
    }

    @Test
    public void logInRefusesOtherRegionsWrongPasswordsAndTakesAnSmsCode() {
        TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.email_tv).performClick();
        ((EditText) login.findViewById(R.id.uname)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.upass)).setText(DEMO_PASSWORD);
        login.findViewById(R.id.loginss).performClick();
        // The email tab with a known account is refused with region_mismatch, and the login flag
        // stays false.
        waitFor(() -> login.getString(R.string.region_mismatch).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedDataUtil.getSharedBooleanData(app, "isLogin", false));

        assertLogInRefused(DEMO_PHONE, "wrong999", "Wrong account or password");

        LoginActivity bySms = Robolectric.buildActivity(LoginActivity.class).setup().get();
        bySms.findViewById(R.id.code_tv).performClick();
        ((EditText) bySms.findViewById(R.id.uname)).setText(DEMO_PHONE);
        ((EditText) bySms.findViewById(R.id.upass)).setText(requestCode(bySms, DEMO_PHONE));
        bySms.findViewById(R.id.loginss).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedLogInWithoutItsCredentialGoesToLogIn() {
        TestBackend.start();
        logIn(DEMO_PHONE, DEMO_PASSWORD);
        nextStarted();
        notFirstRun();
        // Clearing the credential preferences while the login flag stays set still sends the start
        // screen to log-in.
        app.getSharedPreferences("iot_credential", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordLeavesNoLoadingDialogOnTheLogInScreen() {
        TestBackend.start();
        assertLogInRefused(DEMO_PHONE, "wrong999", "Wrong account or password");
        // At least one dialog was shown during the failed attempt, and the loop checks that none
        // is still showing afterwards.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
