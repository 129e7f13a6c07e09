/*
 * Drives the 我的 tab of MainActivity under Robolectric and checks its profile texts, counters,
 * category switch, account menu entries, password change and logout against texts, toasts, started
 * intents and direct Backend calls. Each test first calls Backend.fresh and signs in an UNPAID or
 * PAYS account. openMe then builds MainActivity, taps the tab and waits until the fragment tagged
 * 我的 is filled, leaving the activity in main and the fragment's root view in me for later taps.
 * Screens are chained through Backend.nextStarted or follow, which checks the started intent's
 * class and builds that activity from the same intent.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvatra.safe.activity.AboutMeActivity;
import com.zalvatra.safe.activity.ChooseTypeActivity;
import com.zalvatra.safe.activity.CurriculumActivity;
import com.zalvatra.safe.activity.FrontActivity;
import com.zalvatra.safe.activity.InvisibleActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.MyInfoActivity;
import com.zalvatra.safe.activity.PasswordActivity;
import com.zalvatra.safe.activity.V2WebViewActivity;
import com.zalvatra.safe.util.SPUtil;
import com.zalvatra.safe.util.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The profile tab, category switch and account menu, and Main3's branches. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMenuTest {
    /**
     * Set by openMe, or directly by a test that must not wait for the profile; me is only valid
     * after openMe has returned.
     */
    private MainActivity main;
    private View me;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one signs in from the same starting point.
        Backend.fresh();
    }

    /** MainActivity, tab 我的 tapped, its Info answer shown. */
    private void openMe() throws Exception {
        // setup() takes the activity through create, start and resume before the tab at index 2 is
        // tapped; the wait below looks for its fragment by the tag 我的.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Both conditions are needed: a non-empty name shows that Info has answered, and a tag on
        // the go view shows that PayInfo has answered, which taps on go depend on.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("我的");
                return f != null && f.getView() != null && text(f.getView(), R.id.name).length() > 0
                        && f.getView().findViewById(R.id.go).getTag() != null;
            }
        });
        // Read only after the wait, so it is the view whose texts are already filled.
        me = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    /**
     * Casts to TextView, so an id that names another kind of view throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the next started intent targets cls, then builds that activity from the intent
     * so its extras reach onCreate; the returned activity is already resumed.
     */
    private Activity follow(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent next = Backend.nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void profileShowsInfoAndSwitchesCategory() throws Exception {
        // Kept to show later that switching category replaces the session token.
        final String token = Backend.signIn(Backend.UNPAID);
        // One SaveLearn on an AQ video is what makes the counters read 1|0|0 below: one safety
        // record, no pre-job and no violation records.
        Backend.call("SaveLearn", token, "{\"vid\":\"AQ0101\",\"vtype\":\"1\",\"learnLen\":\"30\",\"position\":\"30\"}");
        openMe();
        assertEquals("李娜", text(me, R.id.name));
        assertEquals("鑫安建筑工程有限公司", text(me, R.id.company));
        // Joins the three counters with "|" so one assertion covers all of them.
        assertEquals("1|0|0", text(me, R.id.aq_num) + "|" + text(me, R.id.gq_num) + "|" + text(me, R.id.wz_num));
        assertEquals("当前从业类别：建筑施工从业人员", text(me, R.id.text_type));
        final ImageView head = (ImageView) me.findViewById(R.id.head);
        // The head image is filled later; the wait ends only when a bitmap exactly 96 pixels wide
        // is shown.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 96;
            }
        });

        // The pre-job counter is 0, so the tile only shows a toast.
        me.findViewById(R.id.ll_gq).performClick();
        assertEquals("暂无岗前学习记录", ShadowToast.getTextOfLatestToast());
        // The safety counter is 1, so this tile opens FrontActivity with the flags extra naming
        // the list to show.
        me.findViewById(R.id.ll_aq).performClick();
        Intent front = Backend.nextStarted(main);
        assertEquals(FrontActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("安全记录", front.getStringExtra("flags"));
        me.findViewById(R.id.go).performClick();
        assertEquals(CurriculumActivity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());

        // The ChooseTypeActivity intent is kept as pick so that its result can be fed back to main
        // through receiveResult below.
        me.findViewById(R.id.switchll).performClick();
        Intent pick = Backend.nextStarted(main);
        final ChooseTypeActivity choose = (ChooseTypeActivity) Robolectric.buildActivity(ChooseTypeActivity.class, pick)
                .setup().get();
        RecyclerView rows = (RecyclerView) choose.findViewById(R.id.choose);
        // Rows come in this order, so child 0 is 危险化学品从业人员.
        assertEquals("危险化学品从业人员|建筑施工从业人员|", Backend.texts(rows));
        rows.getChildAt(0).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return choose.isFinishing();
            }
        });
        // The new token is read from the chooser's preferences: the old token now gets -2 from
        // Info while the new one gets 0.
        String fresh = SPUtil.getString(choose, "token");
        assertFalse(token.equals(fresh));
        assertEquals(-2, Backend.call("Info", token, "{}").getInt("result"));
        assertEquals(0, Backend.call("Info", fresh, "{}").getInt("result"));
        ShadowActivity sc = shadowOf(choose);
        // Robolectric does not hand a finished activity's result back to its caller, so result
        // code 3 and its intent are passed to main by hand; main then shows the new category.
        assertEquals(3, sc.getResultCode());
        shadowOf(main).receiveResult(pick, sc.getResultCode(), sc.getResultIntent());
        assertEquals("当前从业类别：危险化学品从业人员", text(me, R.id.text_type));
    }

    @Test
    public void tileTappedBeforeTheProfileAnswersOpensTheList() throws Exception {
        Backend.signIn(Backend.UNPAID);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.ll_wz).performClick();
        assertEquals("违章记录", shadowOf(main).getNextStartedActivity().getStringExtra("flags"));
    }

    @Test
    public void accountMenu() throws Exception {
        Backend.signIn(Backend.UNPAID);
        openMe();
        me.findViewById(R.id.menu2).performClick();
        final Activity info = follow(main, MyInfoActivity.class);
        // MyInfoActivity fills its fields after its own request, so the name is polled until it
        // appears.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(info.getWindow().getDecorView(), R.id.info_name).equals("姓名：李娜");
            }
        });
        assertEquals("单位：鑫安建筑工程有限公司", text(info.getWindow().getDecorView(), R.id.info_company));

        me.findViewById(R.id.menu4).performClick();
        // With the call permission not yet granted, menu4 first starts the permission request; the
        // test grants both requested permissions and answers with two GRANTED results, after which
        // the dial intent is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // With no QQ package installed, menu5 starts nothing; once the package is installed and
        // the chat URI resolves to one of its activities, the same tap starts an intent with that
        // URI.
        me.findViewById(R.id.menu5).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000000"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = qq.packageName;
        ri.activityInfo.name = "QQChat";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(chat, ri);
        me.findViewById(R.id.menu5).performClick();
        assertEquals(chat.getData(), shadowOf(main).getNextStartedActivity().getData());

        me.findViewById(R.id.menu6).performClick();
        // About's two entries open different screens: the service agreement in V2WebViewActivity
        // titled 服务协议, and the privacy page in InvisibleActivity; each loads its UrlUtil address.
        Activity about = follow(main, AboutMeActivity.class);
        about.findViewById(R.id.about_service).performClick();
        Activity web = follow(about, V2WebViewActivity.class);
        assertEquals("服务协议", text(web.getWindow().getDecorView(), R.id.title_name));
        assertEquals(UrlUtil.Service, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        about.findViewById(R.id.about_privacy).performClick();
        Activity privacy = follow(about, InvisibleActivity.class);
        assertEquals(UrlUtil.Invisible, shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        // Read before logout so that the call below can show the server no longer accepts it.
        String token = SPUtil.getString(main, "token");
        // Logout starts LoginActivity, finishes main, stores an empty token and ends the session,
        // which Info then answers with -2.
        me.findViewById(R.id.exit).performClick();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", SPUtil.getString(main, "token"));
        assertEquals(-2, Backend.call("Info", token, "{}").getInt("result"));
    }

    @Test
    public void passwordChange() throws Exception {
        Backend.signIn(Backend.PAYS);
        openMe();
        me.findViewById(R.id.menu3).performClick();
        final Activity pwd = follow(main, PasswordActivity.class);
        EditText old = (EditText) pwd.findViewById(R.id.password_old);
        EditText nw = (EditText) pwd.findViewById(R.id.password_new);
        EditText again = (EditText) pwd.findViewById(R.id.password_confirm);
        View submit = pwd.findViewById(R.id.password_submit);
        // An empty form animates the old password field, shows a toast and sends nothing.
        submit.performClick();
        assertNotNull(old.getAnimation());
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        old.setText("000000");
        nw.setText("654321");
        again.setText("654320");
        // The two new entries differ only in the last digit, which the screen rejects before any
        // request.
        submit.performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        again.setText("654321");
        // The server answers after the call returns, so the toast is awaited; a wrong old password
        // starts no screen.
        submit.performClick();
        Backend.waitToast("原密码错误");
        assertNull(shadowOf(pwd).getNextStartedActivity());
        old.setText("123456");
        // With the right old password the change goes through: LoginActivity starts, the token is
        // cleared, and only the new password logs in afterwards.
        submit.performClick();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted(pwd).getComponent().getClassName());
        assertTrue(pwd.isFinishing());
        assertEquals("", SPUtil.getString(pwd, "token"));
        assertEquals(0, Backend.call("Login", null, "{\"account\":\"" + Backend.PAYS
                + "\",\"password\":\"654321\"}").getInt("result"));
    }

    @Test
    public void organisationPaysAndStaleToken() throws Exception {
        String token = Backend.signIn(Backend.PAYS);
        openMe();
        // For a PAYS account PayInfo says the company has bought the course, and go shows a toast
        // instead of opening the course screen.
        assertEquals("您所在企业已统一购买课程", text(me, R.id.kechengxinxi));
        me.findViewById(R.id.go).performClick();
        assertEquals("您所在企业无须学员单独购买课程", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        me.findViewById(R.id.switchll).performClick();
        Intent pick = Backend.nextStarted(main);
        // The session is ended while the chooser is open; main only learns of it when its request
        // after result code 3 is answered, and then it goes to LoginActivity and finishes.
        Backend.call("OUTLOGIN", token, "{}");
        shadowOf(main).receiveResult(pick, 3, new Intent().putExtra("result", "建筑施工从业人员"));
        Intent next = Backend.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
