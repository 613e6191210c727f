package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.ilop.eyrizon.page.about.AboutActivity;
import com.aliyun.iot.ilop.eyrizon.page.about.CopyrightActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginPhoneRegisterActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.PrivacyPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import standin.backend.BackendServer;

/** Register by phone, the agreement pages, About and Copyright. */
@RunWith(RobolectricTestRunner.class)
public class AccountBasicsTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    @Test
    public void registerByPhoneWithTheCodeSent() {
        TestBackend.start();
        // The number is "139" and then eight zero-padded digits, so nextInt returning 4521 gives
        // "13900004521"; a random number keeps each run away from numbers registered in earlier
        // runs.
        String phone = String.format("139%08d", new Random().nextInt(100_000_000));
        LoginPhoneRegisterActivity screen = Robolectric.buildActivity(LoginPhoneRegisterActivity.class).setup().get();
        TextView getCode = screen.findViewById(R.id.tvGetNum);
        EditText code = screen.findViewById(R.id.editTextCode);

        ((EditText) screen.findViewById(R.id.editTextPhoneNum)).setText(phone);
        getCode.performClick();
        // The code is read only after the button label has turned into a countdown such as "59s",
        // which the test takes as the sign that the request went through.
        waitFor(() -> getCode.getText().toString().matches("\\d+s"));
        // Asks the backend on port 8090 which code it recorded for this phone.
        String sent = BackendServer.startShared(8090).codeSentTo(phone);

        ((EditText) screen.findViewById(R.id.upass)).setText("secret12");
        code.setText(sent);
        screen.findViewById(R.id.loginRegister).performClick();
        // The agreement box is still unticked, so the click is refused with the notSelected toast
        // even though the code is right.
        assertEquals(screen.getString(R.string.notSelected), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.checkBox).performClick();
        // Picks a six-digit code that cannot be the one sent: if 000000 was sent, 111111 is typed
        // instead.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.loginRegister).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open; only the right code, typed next, lets it finish.
        assertFalse(screen.isFinishing());

        code.setText(sent);
        screen.findViewById(R.id.loginRegister).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void privacyPolicyShowsThePageItIsGiven() {
        LoginPhoneRegisterActivity register = Robolectric.buildActivity(LoginPhoneRegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_yinsi).performClick();
        // The intent carries the "url" extra that the PrivacyPolicy screen built from it must
        // load.
        Intent intent = shadowOf(register).getNextStartedActivity();

        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        assertEquals(register.getString(R.string.PrivacyPolicy), ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        WebView webView = page.findViewById(R.id.xieyi);
        // The WebView must load exactly the URL the register screen passed in its intent.
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Ver3.0.9", ((TextView) about.findViewById(R.id.verCodeTextView)).getText().toString());
    }

    @Test
    public void copyrightShowsAndGoesBack() {
        CopyrightActivity copyright = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
        assertEquals(copyright.getString(R.string.copyright_title_text),
                ((TextView) copyright.findViewById(R.id.topbar_title_textview)).getText().toString());
        copyright.findViewById(R.id.topbar_back_imageview).performClick();
        // The top bar's back image finishes the screen.
        assertTrue(copyright.isFinishing());
    }
}
