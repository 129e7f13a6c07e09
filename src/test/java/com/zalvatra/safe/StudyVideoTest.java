/*
 * Follows a video from its list row to the player: a tap asks GetPeriod and may start
 * V2PhotoTakeActivity, takePhoto plays the camera and crop apps' part, and the photo screen then
 * starts DHPlay0Activity. In the player each tick adds one second of progress, and going back
 * updates the lists through receivers registered for VideoListFragment.ACTION_REFRESH_ONE. setUp
 * signs in a PAYS account and grants the runtime permissions these screens ask for. Lists are
 * opened and read through CoursesTest's helpers, and earlier learning is recorded through learn.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.VideoView;

import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.v2.DHPlay0Activity;
import com.zalvatra.safe.activity.v2.camera.V2PhotoTakeActivity;
import com.zalvatra.safe.fragment.v2.VideoListFragment;
import com.zalvatra.safe.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** A video studied from the list (GetPeriod, check-in photo, player), and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StudyVideoTest {
    /**
     * The application context, used for preferences and for intents built by hand.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        token = Backend.signIn(Backend.PAYS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void studiedSecondsShowInTheListAfterPhotoAndPlayer() throws Exception {
        // 30 seconds learned earlier; studying 40 more from second 30 gives 70 seconds, which the
        // list shows as 1分10秒.
        learn("AQ0101", 30);
        MainActivity main = CoursesTest.openTab(1);
        RecyclerView list = CoursesTest.listShowing(main, "安全生产法解读|已学 0分30秒 / 共 5分0秒|");
        study(main, list.getChildAt(1), 30, 40);
        CoursesTest.listShowing(main, "安全生产法解读|已学 1分10秒 / 共 5分0秒|");
        // now_length is 30 after the session.
        assertEquals(30, SPUtil.getInt(app, "now_length"));

        // another kind: the first kind's list still hears the player's progress, and nothing throws
        main.findViewById(R.id.tab2_rule).performClick();
        list = CoursesTest.listShowing(main, "违章指挥事故案例分析|已学 0分0秒 / 共 4分20秒|");
        // The second kind starts from 0; 25 ticks give 0分25秒.
        study(main, list.getChildAt(1), 0, 25);
        CoursesTest.listShowing(main, "违章指挥事故案例分析|已学 0分25秒 / 共 4分20秒|");
        // back at the first kind, its list is reloaded: 20 seconds learned elsewhere meanwhile show
        Backend.settle(); // first the player's refresh, which reloads every kept list, has answered
        // 70 seconds plus 20 learned outside the app gives 90 seconds, shown as 1分30秒 once the
        // first kind's list reloads.
        learn("AQ0101", 20);
        main.findViewById(R.id.tab2_safe).performClick();
        CoursesTest.listShowing(main, "安全生产法解读|已学 1分30秒 / 共 5分0秒|");
    }

    /** Taps the video row, takes the check-in photo, plays the given seconds from where it was left and goes back. */
    private static void study(MainActivity main, View row, int from, int seconds) throws Exception {
        // The row tap starts the photo screen; taking the photo must both start the player and
        // finish the photo screen.
        row.performClick();
        V2PhotoTakeActivity photo = Robolectric.buildActivity(V2PhotoTakeActivity.class, Backend.nextStarted(main))
                .setup().get();
        Intent play = takePhoto(photo);
        assertEquals(DHPlay0Activity.class.getName(), play.getComponent().getClassName());
        assertTrue(photo.isFinishing());

        ActivityController<DHPlay0Activity> player = Robolectric.buildActivity(DHPlay0Activity.class, play).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.dhplay_video);
        // No media is really prepared, so onPrepared is called by hand; playback must then start
        // at the saved second, converted to milliseconds.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals(from * 1000, video.getCurrentPosition());
        // Each tick adds one second, as the list totals above show.
        for (int i = 0; i < seconds; i++) {
            player.get().tick();
        }
        player.get().findViewById(R.id.title_back).performClick();
        // The full lifecycle is run and the looper idled so that the player's progress reaches the
        // lists before they are read.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getPeriodStopsFinishedAndOverLimitVideosAndPassesCheckMethod() throws Exception {
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        RecyclerView list = CoursesTest.listShowing(main, "从业人员的权利和义务|");
        // finished on another device after the list was loaded
        learn("AQ0102", 240);
        list.getChildAt(2).performClick();
        Backend.waitToast("该视频已经学完");
        assertNull(shadowOf(main).getNextStartedActivity());

        list.getChildAt(1).performClick();
        Intent photo = Backend.nextStarted(main);
        assertEquals(V2PhotoTakeActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("1", photo.getStringExtra("flag"));
        assertEquals("SafeTrain", photo.getStringExtra("vtype"));
        // order is 1200 minus the seconds learned today: 1200 − 240 = 960.
        assertEquals(1200 - 240, photo.getIntExtra("order", 0));
        // A second tap on the same list must not register a second progress receiver.
        list.getChildAt(1).performClick(); // tapped again: the list keeps one progress receiver
        Backend.nextStarted(main);
        assertEquals(1, progressReceivers());

        main.findViewById(R.id.tab2_post).performClick();
        list = CoursesTest.listShowing(main, "设备操作安全要点|");
        learn("GQ0201", 50);
        list.getChildAt(3).performClick();
        photo = Backend.nextStarted(main);
        assertEquals("2", photo.getStringExtra("flag"));
        // looked carries the 50 seconds learned on this video, and order is 1200 − (240 + 50) =
        // 910.
        assertEquals(50, photo.getIntExtra("looked", 0));
        assertEquals(1200 - 290, photo.getIntExtra("order", 0));

        // 4 × 300 more seconds take today's total past 1200, so the next tap shows the limit toast
        // and starts nothing.
        for (String vid : new String[]{"AQ0101", "AQ0202", "WZ0101", "WZ0201"}) {
            learn(vid, 300);
        }
        list.getChildAt(1).performClick();
        Backend.waitToast("今天学习达到上限");
        assertNull(shadowOf(main).getNextStartedActivity());
        // Destroying main unregisters the receiver, so none remain.
        shown.pause().stop().destroy();
        assertEquals(0, progressReceivers());
    }

    /**
     * Counts the application's registered receivers whose filter has the refresh action.
     */
    private int progressReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += w.intentFilter.hasAction(VideoListFragment.ACTION_REFRESH_ONE) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void checkPosZeroAndNonZeroBothOpenThePlayerWithTheirFlag() throws Exception {
        // GetPeriod is called for each video before its photo screen is built by hand; the player
        // intent's flag is "2" for AQ0201 and "1" for AQ0101, while looked, order and vtype pass
        // through unchanged.
        for (String vid : new String[]{"AQ0201", "AQ0101"}) {
            Backend.call("GetPeriod", token, "{\"vid\":\"" + vid + "\"}");
            Intent intent = new Intent(app, V2PhotoTakeActivity.class).putExtra("vid", vid).putExtra("looked", 10)
                    .putExtra("order", 100).putExtra("vtype", "SafeTrain").putExtra("DHUrl", "files/v1.mp4");
            Intent play = takePhoto(Robolectric.buildActivity(V2PhotoTakeActivity.class, intent).setup().get());
            assertEquals(vid.equals("AQ0201") ? "2" : "1", play.getStringExtra("flag"));
            assertEquals(10, play.getIntExtra("looked", 0));
            assertEquals(100, play.getIntExtra("order", 0));
            assertEquals("SafeTrain", play.getStringExtra("vtype"));
        }
        // After the two runs, random_flag_more is stored strictly between 0 and 300 and
        // looked_flag_more holds the passed looked value of 10.
        int checkPos = SPUtil.getInt(app, "random_flag_more");
        assertTrue(String.valueOf(checkPos), checkPos > 0 && checkPos < 300);
        assertEquals(10, SPUtil.getInt(app, "looked_flag_more"));
    }

    @Test
    public void playerStopsAtTodaysRemainingSecondsAndSavesThem() throws Exception {
        // order 3 leaves 3 seconds for today, so playback stops after them with the limit toast.
        Intent intent = new Intent(app, DHPlay0Activity.class).putExtra("vid", "AQ0101").putExtra("vtype", "SafeTrain")
                .putExtra("order", 3).putExtra("DHUrl", "files/v1.mp4").putExtra("videoName", "安全生产法解读");
        ActivityController<DHPlay0Activity> player = Robolectric.buildActivity(DHPlay0Activity.class, intent).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.dhplay_video);
        // The video URI is formed from the DHUrl extra.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/v1.mp4"));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Still playing after 2 seconds; after 10 more seconds it has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(video.isPlaying());
        assertEquals("今日学习时长已达上限", ShadowToast.getTextOfLatestToast());
        // Pausing saves the 3 seconds; the save is answered later, so GetPeriod is polled until
        // VideoLearnLen reads 3.
        player.pause();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Backend.call("GetPeriod", token, "{\"vid\":\"AQ0101\"}").getJSONObject("data").getInt("VideoLearnLen") == 3;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing crop file decodes to null, as on a device
    public void photoRetakenWhenTheCropAppWroteNothingAndBackAsksBeforeLeaving() {
        V2PhotoTakeActivity photo = Robolectric.buildActivity(V2PhotoTakeActivity.class,
                new Intent(app, V2PhotoTakeActivity.class).putExtra("vid", "AQ0101")).setup().get();
        photo.findViewById(R.id.btn).performClick();
        ShadowActivity screen = shadowOf(photo);
        // The first result answers the camera with no data, and the screen then starts the crop;
        // the second answers the crop without any file written, so the screen starts the camera
        // again.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, screen.getNextStartedActivity().getAction());
        // The back key and the title back button ask with different messages: the negative button
        // leaves the screen open, the positive one finishes it.
        photo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不拍照直接返回将不计学时，您确定要返回吗？", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(photo.isFinishing());
        photo.findViewById(R.id.title_back).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不拍照直接返回将不计学时，您确定要返回到课件列表吗？", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
    }

    /**
     * Records seconds on a video through CoursesTest.learn with this test's token.
     */
    private void learn(String vid, int seconds) throws Exception {
        CoursesTest.learn(token, vid, seconds);
    }

    /** Taps 拍照 and plays the camera and crop apps' part; returns what the screen starts after the upload. */
    private static Intent takePhoto(V2PhotoTakeActivity photo) throws Exception {
        photo.findViewById(R.id.btn).performClick();
        ShadowActivity screen = shadowOf(photo);
        // The camera's output URI path, with "/external/" removed, names the file under external
        // storage that receives a 720 × 880 picture.
        Intent camera = screen.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Backend.picture(new File(Environment.getExternalStorageDirectory(), shot.getPath().replace("/external/", "")), 720, 880);
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivity();
        // The crop must be fed the photo just taken; its output file gets a 360 × 440 picture
        // before the result is returned.
        assertEquals(shot, crop.getData());
        Backend.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 360, 440);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After the upload the screen starts its next activity, which callers expect to be the
        // player.
        return Backend.nextStarted(photo);
    }
}
