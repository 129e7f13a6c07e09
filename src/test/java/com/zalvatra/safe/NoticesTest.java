/*
 * Robolectric tests of the notices on the 消息 tab, the more-notices screen whose pager splits them
 * into two lists, and the detail page a notice opens in a WebView. Helpers wait for a list's
 * adapter, flatten its rows to text and tap rows. Another helper builds the detail screen from the
 * intent a tap started and returns the URL it loaded, and that URL is then fetched over HTTP to
 * check the served page. The expected ids follow the title constants' numbers: T2 opens id 2, T3
 * id 3 and T4 id 4.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.MoreDetailActivity;
import com.zalvatra.safe.activity.MoreNewsActivity;
import com.zalvatra.safe.activity.MoreOneActivity;
import com.zalvatra.safe.activity.MoreTwoActivity;
import com.zalvatra.safe.util.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The 消息 tab's notices, the 通知/公告 pages and a notice's detail page. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The four notice titles, in the order the 消息 list shows them, newest first by their times.
     */
    private static final String T1 = "关于开展2025年“安全生产月”活动的通知";
    private static final String T2 = "安全培训平台系统升级公告";
    private static final String T3 = "关于按时完成岗前培训学时的通知";
    private static final String T4 = "2025年第一季度考试合格人员公告";

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        // Every test here runs signed in with the PAYS account.
        Backend.signIn(Backend.PAYS);
    }

    @Test
    public void noticesTabListsOpensDetailsAndMorePagesSwitch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row renders as its title then its time, so the full list of four notices reads as
        // title|time| four times over.
        ListView news = loaded((ListView) main.findViewById(R.id.news_list));
        assertEquals(T1 + "|2025-06-01 09:00|" + T2 + "|2025-05-20 18:00|" + T3 + "|2025-04-15 10:30|"
                + T4 + "|2025-04-02 14:00|", rows(news));
        // Row 1 is T2, so the detail screen must load UrlUtil.ID with 2 appended.
        click(news, 1);
        assertEquals(UrlUtil.ID + "2", detailUrl(Backend.nextStarted(main)));

        main.findViewById(R.id.main1_more).performClick();
        Intent more = Backend.nextStarted(main);
        assertEquals(MoreNewsActivity.class.getName(), more.getComponent().getClassName());
        MoreNewsActivity act = Robolectric.buildActivity(MoreNewsActivity.class, more).setup().get();
        ViewPager pager = (ViewPager) act.findViewById(R.id.viewpagetwo);
        ListView one = null;
        ListView two = null;
        // The pager's pages are told apart by the context of their list rather than by child
        // order: the MoreOneActivity page holds T1 and T3, the MoreTwoActivity page holds T2 and
        // T4.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.news_list);
            if (l.getContext() instanceof MoreTwoActivity) {
                two = l;
            } else if (l.getContext() instanceof MoreOneActivity) {
                one = l;
            }
        }
        assertEquals(T1 + "|2025-06-01 09:00|" + T3 + "|2025-04-15 10:30|", rows(loaded(one)));
        assertEquals(T2 + "|2025-05-20 18:00|" + T4 + "|2025-04-02 14:00|", rows(loaded(two)));
        // On entry the first tab must be marked as selected.
        tabs(act, 0);

        act.findViewById(R.id.l_two).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs(act, 1);
        // Row 1 of the second list is T4, hence id 4.
        click(two, 1);
        assertEquals(UrlUtil.ID + "4", detailUrl(Backend.nextStarted(act)));

        // Ten drags of one fifteenth of the width each move the content two thirds of a page to
        // the right in total. That must settle on the previous page, 0, and switch the tab marks
        // back.
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(pager.getWidth() / 15f);
        }
        pager.endFakeDrag();
        assertEquals(0, pager.getCurrentItem());
        tabs(act, 0);
        // Tapping the tab that is already selected keeps the pager on page 0.
        act.findViewById(R.id.l_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        click(one, 1);
        assertEquals(UrlUtil.ID + "3", detailUrl(Backend.nextStarted(act)));
    }

    @Test
    public void detailPageShowsTheNoticeAndAnUnknownIdTheServers404Page() throws Exception {
        // A bare intent with only the id extra has no component, so detailUrl skips its class
        // check; the URL it returns is then fetched directly.
        HttpURLConnection c = open(detailUrl(new Intent().putExtra("id", "3")));
        assertEquals(200, c.getResponseCode());
        String page = read(c.getInputStream());
        assertTrue(page, page.contains("<h2>" + T3 + "</h2>") && page.contains("2025-04-15 10:30")
                && page.contains("新入职员工须在上岗前完成岗前培训全部课件学习。"));

        // An id with no notice gets a 404. Its body is read from the error stream, because
        // HttpURLConnection.getInputStream throws for error statuses.
        c = open(detailUrl(new Intent().putExtra("id", "99")));
        assertEquals(404, c.getResponseCode());
        assertTrue(read(c.getErrorStream()).contains("<h2>页面不存在</h2>"));
    }

    private static HttpURLConnection open(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty body would make next() throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Opens the detail screen from the given intent and returns the URL its WebView loaded. */
    private static String detailUrl(Intent intent) {
        // Intents that came from a tap must target MoreDetailActivity, while bare intents built by
        // a test pass straight through.
        if (intent.getComponent() != null) {
            assertEquals(MoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        }
        MoreDetailActivity d = Robolectric.buildActivity(MoreDetailActivity.class, intent).setup().get();
        return shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static ListView loaded(final ListView list) throws Exception {
        // A non-null adapter is taken as the sign that the list's notices have loaded.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each row view is built fresh from the adapter instead of read from the screen, so rows
        // outside the visible area count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(Backend.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    private static void click(ListView list, int pos) {
        // The row's position also serves as its id in the simulated tap.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The selected tab's text has @color/sect and its underline shows; the other is @color/unsect. */
    private static void tabs(Activity act, int selected) {
        int sect = act.getResources().getColor(R.color.sect);
        int unsect = act.getResources().getColor(R.color.unsect);
        assertEquals(selected == 0 ? sect : unsect, ((TextView) act.findViewById(R.id.keshi)).getCurrentTextColor());
        assertEquals(selected == 1 ? sect : unsect, ((TextView) act.findViewById(R.id.hege)).getCurrentTextColor());
        // The underline of the selected tab is VISIBLE, and the other tab's is INVISIBLE rather
        // than GONE.
        assertEquals(selected == 0 ? View.VISIBLE : View.INVISIBLE, act.findViewById(R.id.view1).getVisibility());
        assertEquals(selected == 1 ? View.VISIBLE : View.INVISIBLE, act.findViewById(R.id.view2).getVisibility());
    }
}
