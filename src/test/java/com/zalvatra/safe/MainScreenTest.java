/*
 * Robolectric tests of the screen opened after sign-in: its three tabs, the update offer, the
 * downloaded package handed to the installer through a content URI, the case where the installed
 * version already matches, and the return to login when the session token is rejected. Each test
 * starts from Backend.fresh() and builds activities with Robolectric. It then reads started
 * intents, dialogs and toasts from Robolectric's shadows, and waits for asynchronous results by
 * handing a condition to Backend.waitFor.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalvatra.safe.activity.InvisibleActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.MyInfoActivity;
import com.zalvatra.safe.activity.zhshiexamActivity;
import com.zalvatra.safe.util.CustomoneDialog;
import com.zalvatra.safe.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The main screen's tabs and the update check; an expired session goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs before every test, so each one starts from the state Backend.fresh() sets up rather
     * than from what an earlier test left behind.
     */
    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    /**
     * The update offer shows up asynchronously, so this waits until the latest dialog is a
     * CustomoneDialog and returns that dialog; other dialogs shown meanwhile do not end the wait.
     */
    private static Dialog waitUpdateDialog() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomoneDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void threeTabsAndNewerApkIsOfferedDownloadedAndInstalled() throws Exception {
        Backend.signIn(Backend.PAYS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // As the expected strings show, Backend.texts puts a '|' after each text it collects, so a
        // tab labelled 消息 reads as "消息|".
        assertEquals(3, tabs.getTabCount());
        assertEquals("消息|", Backend.texts(tabs.getChildAt(0)));
        assertEquals("培训|", Backend.texts(tabs.getChildAt(1)));
        assertEquals("我的|", Backend.texts(tabs.getChildAt(2)));

        Dialog dialog = waitUpdateDialog();
        assertEquals("软件更新", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString()
                .startsWith("1. 新增培训明细分页查看"));
        // Tapping the positive button must dismiss the dialog and start the install intent; the
        // package must already be fully written by then, since its size is checked right after.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent install = Backend.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zalvatra.safe.FileProvider", install.getData().getAuthority());
        // The package is saved as update.apk in the app's files directory and served under the
        // FileProvider authority; the file and the descriptor opened through the content URI must
        // both report 16384 bytes.
        assertEquals(16384, new File(main.getFilesDir(), "update.apk").length());
        assertEquals(16384, main.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
    }

    @Test
    public void sameVersionInstalledShowsNoUpdateDialog() throws Exception {
        Backend.signIn(Backend.PAYS);
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Both the int and the long version code are set to 2, so the installed version equals the
        // apkCode of 2 that the app stores once its check completes, and no update should be
        // offered.
        info.versionCode = 2;
        info.setLongVersionCode(2);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on apkCode proves the version check has run; without it the isupdate and dialog
        // assertions could pass only because the check had not finished yet.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SPUtil.getInt(main, "apkCode") == 2;
            }
        });
        assertEquals(0, SPUtil.getInt(main, "isupdate"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomoneDialog);
    }

    @Test
    public void expiredSessionReturnsToLoginAndClosesTheRest() throws Exception {
        // The InvisibleActivity is opened first so the test can show that the expiry also closes a
        // screen other than the one that met the rejected token.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "token", "stale");
        Activity privacy = Robolectric.buildActivity(InvisibleActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Backend.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isFinishing());
        assertTrue(main.isFinishing());

        // MyInfoActivity meets the stale token on its own and finishes asynchronously. The test
        // waits for that, then drains every intent the activity started and keeps only the last,
        // which must open login.
        final Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        Intent last = null;
        for (Intent i; (i = shadowOf(info).getNextStartedActivity()) != null; ) {
            last = i;
        }
        assertEquals(LoginActivity.class.getName(), last.getComponent().getClassName());
    }

    @Test
    public void sessionExpiredBeforeTheFormalExamStartsReturnsToLogin() throws Exception {
        MainActivity main = PracticeTest.trainingTab(Backend.PAYS);
        zhshiexamActivity info = PracticeTest.open(main, R.id.tab2_formal, zhshiexamActivity.class);
        // OUTLOGIN is sent with the stored token only after the exam screen has loaded, so the
        // screen opens with a valid session and only the tap on start meets the expiry.
        Backend.call("OUTLOGIN", SPUtil.getString(info, "token"), "{}");
        info.findViewById(R.id.startexam).performClick();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted(info).getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertTrue(main.isFinishing());
    }
}
