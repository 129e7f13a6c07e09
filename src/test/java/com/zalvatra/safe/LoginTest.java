/*
 * Drives LoginActivity's form against the local server that each test starts fresh, with a newly
 * set-up activity. A seed account logs in, passes through WelcomeActivity to MainActivity and
 * leaves its token, language and profile fields in SPUtil. Empty fields shake the field at fault
 * and toast, and a wrong password shows the server's message and starts nothing. The login_zang
 * button switches the saved language to 2 with a token the server accepts.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalvatra.safe.activity.InvisibleActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.WelcomeActivity;
import com.zalvatra.safe.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Logging in from LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        // Each test gets its own activity built through resume.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private void tapLogin() {
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void seedUserGetsInThroughWelcomeToMain() throws Exception {
        field(R.id.login_account).setText(Backend.PAYS);
        field(R.id.login_password).setText("123456");
        tapLogin();
        // Polls because the start follows the server's answer on the main looper.
        Intent next = Backend.nextStarted(login);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The default language 1 and the profile fields saved from the login answer.
        assertEquals("1", SPUtil.getString(login, "language"));
        assertEquals("U10001", SPUtil.getString(login, "user_num"));
        assertEquals("危险化学品从业人员", SPUtil.getString(login, "user_type"));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // WelcomeActivity moves on to MainActivity by itself; waiting covers any delay before it
        // does.
        assertEquals(MainActivity.class.getName(), Backend.nextStarted(welcome).getComponent().getClassName());

        login.findViewById(R.id.login_privacy).performClick();
        // The privacy link opens InvisibleActivity.
        assertEquals(InvisibleActivity.class.getName(), Backend.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShakeAndWrongPairShowsServerMsg() throws Exception {
        tapLogin();
        // Only the first empty field is flagged: the account shakes, the password does not.
        assertNotNull(field(R.id.login_account).getAnimation());
        assertNull(field(R.id.login_password).getAnimation());
        // Checked at once, as no request is made for empty fields.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        field(R.id.login_account).setText(Backend.PAYS);
        tapLogin();
        assertNotNull(field(R.id.login_password).getAnimation());
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        field(R.id.login_password).setText("654321");
        tapLogin();
        // The message comes from the server, so the toast is polled for.
        Backend.waitToast("账号或密码错误");
        // No token is saved on a failed login.
        assertEquals("", SPUtil.getString(login, "token"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Switches the language before logging in again with the right password.
        login.findViewById(R.id.login_zang).performClick();
        field(R.id.login_password).setText("123456");
        tapLogin();
        // Waiting for the start shows the login went through.
        Backend.nextStarted(login);
        assertEquals("2", SPUtil.getString(login, "language"));
        // The token saved by this login is accepted by the server.
        assertEquals(0, Backend.call("Info", SPUtil.getString(login, "token"), "{}").getInt("result"));
    }
}
