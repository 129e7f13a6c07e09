/*
 * Robolectric tests of the course lists on tab index 1 and of FrontActivity opened from the tiles
 * on tab index 2, run against the local server that Backend.fresh() starts from the seed state
 * before each test. Screens are checked through Backend.texts, the '|'-joined visible text under a
 * view, polled until network answers have arrived on the main looper. learn saves progress
 * straight at the server, so only a reload can show it. pull drives a real swipe gesture, and
 * TextCanvas records drawn text for what is painted rather than laid out as views.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.zalvatra.safe.activity.CurriculumActivity;
import com.zalvatra.safe.activity.FrontActivity;
import com.zalvatra.safe.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Course lists of tab 培训 and FrontActivity from Main3's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CoursesTest {
    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    /** MainActivity with the tab at this index tapped. */
    static MainActivity openTab(int tab) {
        // setup() runs the activity through create, start, resume and visible, so the tab host's
        // children exist before one is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(tab).performClick();
        return main;
    }

    /** Waits until the screen's course list shows the text, and returns the list. */
    static RecyclerView listShowing(final Activity a, final String text) throws Exception {
        // Polls because the list fills only after the server's answer is handled on the main
        // looper; waitFor idles it every 10ms and fails after 15 seconds.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Null until the screen has built its list views, hence the check.
                View list = shownList(a);
                return list != null && Backend.texts(list).contains(text);
            }
        });
        return shownList(a);
    }

    /** The course list on show: the 培训 tab keeps every kind's list and hides all but the chosen one. */
    private static RecyclerView shownList(Activity a) {
        // Absent on screens with one list such as FrontActivity, where the plain recyclerView id
        // is used instead.
        ViewGroup kinds = (ViewGroup) a.findViewById(R.id.tab2_videos);
        for (int i = 0; kinds != null && i < kinds.getChildCount(); i++) {
            if (kinds.getChildAt(i).getVisibility() == View.VISIBLE) {
                // The first visible kind wins.
                return (RecyclerView) kinds.getChildAt(i).findViewById(R.id.recyclerView);
            }
        }
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    /** Seconds of the video saved at the server, as a player elsewhere would. */
    static void learn(String token, String vid, int seconds) throws Exception {
        // learnLen and position get the same count, sent as strings; e.g. 65 later shows as 1分5秒.
        Backend.call("SaveLearn", token, "{\"vid\":\"" + vid + "\",\"vtype\":\"\",\"learnLen\":\"" + seconds
                + "\",\"position\":\"" + seconds + "\"}");
    }

    @Test
    public void threeKindsListChaptersAndVideosKeepChapterOnTopAndRefresh() throws Exception {
        String token = Backend.signIn(Backend.PAYS);
        MainActivity main = openTab(1);
        // The chapter totals are the sum of its two videos: 5分0秒 + 4分0秒 = 9分0秒.
        RecyclerView list = listShowing(main, "安全生产法律法规|共2节课|总时长 9分0秒|安全生产法解读|已学 0分0秒 / 共 5分0秒|未观看|");

        // scrolled past the first chapter row, its title is still drawn at the top
        list.scrollBy(0, list.getChildAt(0).getHeight() + 5);
        // The scroll above moves one row height plus 5px, so the chapter row is fully gone; idling
        // runs the work the scroll posted.
        shadowOf(Looper.getMainLooper()).idle();
        // texts walks views only, so the title can now come only from the decoration's drawing.
        assertFalse(Backend.texts(list).contains("安全生产法律法规"));
        TextCanvas canvas = new TextCanvas();
        list.draw(canvas);
        // The decoration draws after every child, so its texts are the last ones recorded.
        assertTrue(canvas.drawn.toString(), canvas.drawn.toString().endsWith("|安全生产法律法规|共2节课|总时长 9分0秒|"));

        // studied elsewhere: back at the top, pulling the list down reloads it
        list.scrollBy(0, -1000);
        // Saved at the server while the app is not told, so the new progress appears only after
        // the reload below.
        learn(token, "AQ0102", 65);
        pull((SwipeRefreshLayout) main.findViewById(R.id.refresh));
        listShowing(main, "从业人员的权利和义务|已学 1分5秒 / 共 4分0秒|");

        // Switching kind hides one kept list and shows another, and shownList follows the visible
        // one.
        main.findViewById(R.id.tab2_post).performClick();
        listShowing(main, "岗前安全须知|共1节课|总时长 4分0秒|劳动防护用品的使用|");
        main.findViewById(R.id.tab2_rule).performClick();
        list = listShowing(main, "典型违章案例|共1节课|总时长 4分20秒|违章指挥事故案例分析|");
        // A second chapter further down the same list.
        assertTrue(Backend.texts(list).contains("反违章教育|"));
    }

    @Test
    public void unpaidCourseShowsServerMsgAndBuyButton() throws Exception {
        Backend.signIn(Backend.UNPAID);
        final MainActivity main = openTab(1);
        // For an account without a purchase, the server's message and a buy button take the list's
        // place.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View go = main.findViewById(R.id.go);
                return go != null && go.getVisibility() == View.VISIBLE;
            }
        });
        // The server's message first, then the button's label.
        assertTrue(Backend.texts(main.findViewById(R.id.tab2_videos)).startsWith("请先购买课程|购买课程|"));
        main.findViewById(R.id.go).performClick();
        assertEquals(CurriculumActivity.class.getName(), Backend.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void profileTileWithStudiedCoursesOpensThatKind() throws Exception {
        String token = Backend.signIn(Backend.PAYS);
        // Saved before the tab opens, so the 岗前 count loads as 1.
        learn(token, "GQ0101", 30);
        final MainActivity main = openTab(2);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View n = main.findViewById(R.id.gq_num);
                return n != null && Backend.texts(n).contains("1");
            }
        });
        main.findViewById(R.id.ll_wz).performClick();
        // Read without waiting: the toast comes straight from the click once the counts are
        // loaded.
        assertEquals("暂无违章学习记录", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_gq).performClick();
        Intent next = Backend.nextStarted(main);
        assertEquals(FrontActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact started intent, so its extras pick the kind.
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class, next).setup().get();
        assertTrue(Backend.texts(front.getWindow().getDecorView()).contains("岗前记录|"));
        listShowing(front, "劳动防护用品的使用|已学 0分30秒 / 共 4分0秒|");
    }

    /** A finger pulls the list down and lets go; the spinner's animation ends as frames are drawn
     * (Robolectric draws none itself, so the frame time is set here). */
    private static void pull(SwipeRefreshLayout refresh) {
        // Every event shares one time; the finger travels 580px in 20px steps, far enough for the
        // layout to start a refresh on release.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // Any canvas works: only the draw calls matter, to step the spinner's animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // The drawing time in the attach info is what the animation reads; setting it to the
            // current uptime before each draw lets it advance.
            ReflectionHelpers.setField(ReflectionHelpers.getField(refresh, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            refresh.draw(canvas);
            // 20 frames of 50ms move the clock a second forward in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Records the texts drawn on it. */
    private static class TextCanvas extends Canvas {
        /**
         * Only this drawText overload is recorded; the other overloads draw as usual.
         */
        final StringBuilder drawn = new StringBuilder();

        TextCanvas() {
            // Same height as the h800dp screen.
            super(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            drawn.append(text.subSequence(start, end)).append('|');
        }
    }
}
