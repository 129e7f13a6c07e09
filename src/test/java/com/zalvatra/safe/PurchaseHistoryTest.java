/*
 * Tests CurriculumActivity's purchase screen (quantity, total, payment sheet and the three payment
 * channels), its redirect when the session has ended, and HistoryActivity's paged list. setUp
 * signs in an UNPAID account and keeps its token for direct Backend calls. fromMe reaches a screen
 * through the 我的 tab, course waits until the course has loaded, sheet opens the payment popup, and
 * waitLog polls Robolectric's log, which is where each channel's call is seen. Quantity and paging
 * checks tap views and advance the main looper by hand, then read the adapter and views.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvatra.safe.activity.CurriculumActivity;
import com.zalvatra.safe.activity.HistoryActivity;
import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Course purchase and training history, and the amount and paging rules. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    /**
     * Signed in once per test; the same token backs the UI and the checks made with Backend.call.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        token = Backend.signIn(Backend.UNPAID);
    }

    /** Taps a view of the 我的 tab (once PayInfo has answered) and builds the screen it starts. */
    private Activity fromMe(int id) throws Exception {
        // The target class is taken from the started intent, so any screen the tap opens can be
        // built; asSubclass throws ClassCastException if the name is not an Activity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("我的");
                return f != null && f.getView() != null && f.getView().findViewById(R.id.go).getTag() != null;
            }
        });
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(id).performClick();
        Intent next = Backend.nextStarted(main);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A non-empty price shows the course has loaded, so later add and jian taps act on real data.
     */
    private CurriculumActivity course() throws Exception {
        final CurriculumActivity c = (CurriculumActivity) fromMe(R.id.go);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(c, R.id.price).length() > 0;
            }
        });
        return c;
    }

    /**
     * Taps pay and takes the application's latest popup, failing at once if it is not showing; the
     * content view is returned so that its channel rows and button can be tapped.
     */
    private static View sheet(CurriculumActivity c) {
        c.findViewById(R.id.pay).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /**
     * Each poll scans every entry logged under tag and succeeds on the first message containing
     * part; the parameters are final so the anonymous Callable can read them.
     */
    private static void waitLog(final String tag, final String part) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) {
                    if (l.msg.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void buysCourseThroughEachChannelAndStaysUnpaid() throws Exception {
        CurriculumActivity c = course();
        assertEquals("课程标题：建筑施工从业人员年度安全培训课程", text(c, R.id.billTile));
        assertEquals("课程类型：建筑施工从业人员", text(c, R.id.certType));
        // From quantity 1, two add taps give 3, and the total is 3 × 68.0 = 204.0.
        assertEquals("课程价格：¥68.0", text(c, R.id.price));
        c.findViewById(R.id.add).performClick();
        c.findViewById(R.id.add).performClick();
        assertEquals("3", text(c, R.id.num));
        assertEquals("¥204.0", text(c, R.id.totalAmount));
        View sheet = sheet(c);
        // Backend.texts joins the sheet's texts in order, so this pins both the amount and the
        // order of the channel rows.
        assertEquals("支付金额：¥|204.0|支付宝|微信|云闪付|确认支付|", Backend.texts(sheet));
        // Each channel is chosen and then paid; the 云闪付 path logs under UPPayAssistEx and the 支付宝
        // path under UnifyPayPlugin with channel 04.
        sheet.findViewById(R.id.ysf_rl).performClick();
        sheet.findViewById(R.id.pay).performClick();
        waitLog("UPPayAssistEx", "startPay tn=TNSO");
        sheet.findViewById(R.id.zfb_rl).performClick();
        sheet.findViewById(R.id.pay).performClick();
        waitLog("UnifyPayPlugin", "channel=04 data={\"devType\":\"AliMini\"");
        sheet.findViewById(R.id.wx_rl).performClick();
        sheet.findViewById(R.id.pay).performClick();
        // No payment completes here, so PayInfo still says the course is not bought and SafeList
        // is refused with -3.
        assertEquals("您尚未购买课程，购买后可学习全部课件",
                Backend.call("PayInfo", token, "{}").getJSONObject("data").getString("Msg"));
        assertEquals(-3, Backend.call("SafeList", token, "{}").getInt("result"));
        Backend.call("OUTLOGIN", token, "{}"); // the session ends elsewhere: the course screen goes to login
        // Built with no extras after the session ended; it is expected to start LoginActivity.
        CurriculumActivity stale = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Backend.nextStarted(stale).getComponent().getClassName());
    }

    @Test
    public void quantityFloorAndAmountInCents() throws Exception {
        CurriculumActivity c = course();
        // Quantity cannot go below 1: 1 → 1, then 1 → 2 → 1 → 1, and the total stays ¥68.0.
        c.findViewById(R.id.jian).performClick();
        assertEquals("1", text(c, R.id.num));
        c.findViewById(R.id.add).performClick();
        c.findViewById(R.id.jian).performClick();
        c.findViewById(R.id.jian).performClick();
        assertEquals("1|¥68.0", text(c, R.id.num) + "|" + text(c, R.id.totalAmount));
        c.findViewById(R.id.add).performClick();
        View sheet = sheet(c);
        // After one add the quantity is 2, so the sheet shows 2 × 68.0 = 136.0.
        assertEquals("136.0", ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString());
        sheet.findViewById(R.id.pay).performClick();
        // The channel call carries the amount in cents: 136.0 × 100 = 13600.
        waitLog("UnifyPayPlugin", "\"totalAmount\":13600");
        // A PayOrder whose totalAmount is in yuan (136) rather than cents (6800 × 2 = 13600) is
        // refused with -1.
        assertEquals(-1, Backend.call("PayOrder", token, "{\"price\":\"6800\",\"payPeriod\":\"2\","
                + "\"totalAmount\":\"136\",\"targetSys\":\"Alipay 2.0\",\"devType\":\"AliMini\"}").getInt("result"));
        // With the backend down the course never loads, and add is ignored, so the quantity stays
        // 1.
        Backend.down(); // the course never comes: the quantity stays
        c = Robolectric.buildActivity(CurriculumActivity.class).setup().get();
        Backend.settle();
        c.findViewById(R.id.add).performClick();
        assertEquals("1", text(c, R.id.num));
    }

    @Test
    public void historyPagesTwentyRowsToTheEnd() throws Exception {
        String[] vids = {"AQ0101", "AQ0102", "AQ0201", "AQ0202", "GQ0101", "GQ0201", "WZ0101", "WZ0201"};
        // 25 records over 8 videos; position is i / 8 × 10 + 10, so i = 0..7 give 10, 8..15 give
        // 20, 16..23 give 30 and i = 24 gives 40; every record has learnLen 10.
        for (int i = 0; i < 25; i++) {
            Backend.call("SaveLearn", token, "{\"vid\":\"" + vids[i % 8] + "\",\"vtype\":\"1\",\"learnLen\":\"10\","
                    + "\"position\":\"" + (i / 8 * 10 + 10) + "\"}");
        }
        final HistoryActivity h = (HistoryActivity) fromMe(R.id.menu1);
        final RecyclerView rv = (RecyclerView) h.findViewById(R.id.newslist);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 21 items means the first page of 20 rows plus the footer row.
                return rv.getAdapter().getItemCount() == 21;
            }
        });
        scrollToEnd(rv);
        assertEquals("正在加载...", footer(rv));
        // Advancing the main looper by 2600 ms lets the delayed next page run; 26 items then means
        // all 25 rows plus the footer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == 26;
            }
        });
        scrollToEnd(rv);
        assertEquals("没有更多了", footer(rv));
        // Position 24 is the last record row; its joined texts are also the failure message.
        View first = rv.getLayoutManager().findViewByPosition(24);
        assertTrue(Backend.texts(first), Backend.texts(first).contains("学习时长：10秒"));
    }

    /**
     * A smooth scroll moves only as the main looper runs, so it is driven through 100 steps of 20
     * ms, two seconds in all.
     */
    private static void scrollToEnd(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String footer(RecyclerView rv) {
        // The last adapter position is the footer; it has a view only once scrolled into the
        // laid-out range, otherwise findViewByPosition returns null and this throws.
        View v = rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
        return ((TextView) v.findViewById(R.id.tv_footer)).getText().toString();
    }
}
