/*
 * Robolectric tests of the formal exam and of the encrypted submission beneath it. One test
 * answers an exam with camera-and-crop photos taken before it starts and again at hand-in, checks
 * the minimum time, and checks the server's score and the locally saved record. Another opens the
 * exam without photos for the other account and then exhausts its attempts at the server. The last
 * decrypts TopicActivity1's body with AES/ECB/PKCS5Padding and has the server score it. Question
 * helpers come from PracticeTest.
 */
package com.zalvatra.safe;

import static com.zalvatra.safe.PracticeTest.answer;
import static com.zalvatra.safe.PracticeTest.color;
import static com.zalvatra.safe.PracticeTest.open;
import static com.zalvatra.safe.PracticeTest.pager;
import static com.zalvatra.safe.PracticeTest.rightAnswer;
import static com.zalvatra.safe.PracticeTest.started;
import static com.zalvatra.safe.PracticeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.PhotoSystemXiExamTakeActivity;
import com.zalvatra.safe.activity.TopicActivity1;
import com.zalvatra.safe.activity.ZhdetailsRecordActivity;
import com.zalvatra.safe.activity.zhshiexamActivity;
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.bean.SubmitExamination;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.idcby.commonlibrary.utils.AesBase64;

/** The formal exam, scored by the server; and the branches and the encrypted body it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FormalExamTest {
    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    /** The next intent started for a result with that action (plain starts share the queue). */
    private static Intent forResult(ShadowActivity sa, String action) {
        // Each entry taken before the match is dropped from the queue, so a later call sees only
        // starts made after it.
        for (ShadowActivity.IntentForResult i; (i = sa.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(i.intent.getAction())) {
                return i.intent;
            }
        }
        // Reached once the queue is empty.
        throw new AssertionError("not started: " + action);
    }

    /** Plays the camera app and then the crop app: a picture where each was told to write (the crop app's if it
     *  writes), and RESULT_OK. */
    private static void shoot(Activity a, boolean cropWrites) throws Exception {
        ShadowActivity sa = shadowOf(a);
        Intent camera = forResult(sa, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written as a 600×800 JPEG under external storage at DCIM/Camera, named by the URI's last
        // path segment.
        Backend.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + photo.getLastPathSegment()), 600, 800);
        // Delivers RESULT_OK with no data, as onActivityResult would get it.
        sa.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = forResult(sa, "com.android.camera.action.CROP");
        // The crop must be given the very picture the camera wrote.
        assertEquals(photo, crop.getData());
        if (cropWrites) {
            // The crop's own output, smaller at 150×200, is written only when asked.
            Backend.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150, 200);
        }
        sa.receiveResult(crop, Activity.RESULT_OK, null);
        // Runs what the result handling posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the seconds count TopicActivity1 reads and taps 交卷. */
    private static void handIn(TopicActivity1 exam, String seconds) {
        ((TextView) exam.findViewById(R.id.ch_topic_test_1)).setText(seconds);
        exam.findViewById(R.id.btn_topic_test_submit).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing crop file decodes to null, as on a device
    public void formalExamWithPhotosIsScoredByTheServerAndSaved() throws Exception {
        MainActivity main = PracticeTest.trainingTab(Backend.PAYS);
        zhshiexamActivity info = open(main, R.id.tab2_formal, zhshiexamActivity.class);
        assertTrue(Backend.texts(info.getWindow().getDecorView()).contains(
                "题目数量：|50|考试时长(分钟)：|60|试卷总分：|100|合格分数：|80|考试说明：|考试期间需拍照核验身份"));
        // All three permissions are granted up front, so the take screen has them when the photo
        // button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoSystemXiExamTakeActivity take = open(info, R.id.startexam, PhotoSystemXiExamTakeActivity.class);
        take.findViewById(R.id.btn).performClick();
        shoot(take, false); // the crop app wrote nothing: the camera opens again
        shoot(take, true);
        TopicActivity1 exam = started(take, TopicActivity1.class);
        assertEquals("正式考试", text(exam, R.id.tv_title));

        answer(exam, 0, rightAnswer(exam, 0));
        assertEquals(0, pager(exam).getCurrentItem());
        pager(exam).setCurrentItem(1);
        String right = rightAnswer(exam, 1);
        String chosen = right.startsWith("A") ? "B" : "A";
        answer(exam, 1, chosen);
        assertEquals(Color.GREEN, color(exam, 1, chosen));
        // e.g. right "C": chosen is "A", which shows green, while the right letter C stays black,
        // so no answer is revealed.
        assertEquals(Color.BLACK, color(exam, 1, right.replace(chosen, "").substring(0, 1)));

        exam.onBackPressed(); // the server's MinTL, 30 minutes
        assertEquals("开考30分钟后才可以提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(exam.isFinishing());
        // Cleared so the next assert sees a new toast and not the one left from the back press.
        ShadowToast.reset();
        // One second short of 30 × 60 = 1800.
        handIn(exam, "1799");
        assertEquals("开考30分钟后才可以提交！", ShadowToast.getTextOfLatestToast());
        handIn(exam, "1800");
        // Confirms the hand-in dialog, which then asks for the second pair of photos.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shoot(exam, false);
        shoot(exam, true);
        ZhdetailsRecordActivity result = started(exam, ZhdetailsRecordActivity.class);
        assertTrue(exam.isFinishing());
        // 1 + 11 = 12 questions; 1/12 is 8.33%, shown as 8%; 1800 seconds shows as 30分钟0秒.
        assertEquals(PracticeTest.today() + "|30分钟0秒|共1题|共11题|共12题|8%|2分|", PracticeTest.values(result));
        assertEquals("很遗憾，考试不合格，得分2", text(result, R.id.detail_exam_times));
        // The only record, as each test starts with new app dirs.
        ExaminationRecord saved = DbExaminationDao.getInstance(result).searchExaminationAll(false).get(0);
        assertEquals("2分", saved.getScore());
        assertEquals(1, saved.getCorrectCount());
    }

    @Test
    public void withoutPhotosTheExamOpensAtOnceAndNoAttemptsLeftShowsTheServersMsg() throws Exception {
        MainActivity main = PracticeTest.trainingTab(Backend.UNPAID);
        zhshiexamActivity info = open(main, R.id.tab2_formal, zhshiexamActivity.class);
        // This account is asked for no photos: start opens the exam at once.
        TopicActivity1 exam = open(info, R.id.startexam, TopicActivity1.class);
        for (int i = 0; i < 12; i++) {
            pager(exam).setCurrentItem(i);
            answer(exam, i, rightAnswer(exam, i));
        }
        // Accepted at 600 seconds here.
        handIn(exam, "600");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ZhdetailsRecordActivity result = started(exam, ZhdetailsRecordActivity.class);
        assertEquals("100分", text(result, R.id.detail_score));
        assertEquals("恭喜您，考试合格！得分100", text(result, R.id.detail_exam_times));

        String token = SPUtil.getString(main, "token");
        // Four more attempts opened straight at the server, on top of the one just handed in.
        for (int i = 0; i < 4; i++) {
            assertEquals(0, Backend.call("Exam", token, "{}").getInt("result"));
        }
        info = open(main, R.id.tab2_formal, zhshiexamActivity.class);
        info.findViewById(R.id.startexam).performClick();
        Backend.waitToast("考试次数已用完");
        // The refusal starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void theEncryptedBodyDecryptsTheServersWayAndIsScored() throws Exception {
        List<SubmitExamination> answers = new ArrayList<SubmitExamination>();
        for (String[] qa : new String[][]{{"201", "A"}, {"203", "ABCD"}, {"205", "A"}, {"206", "A"}}) {
            SubmitExamination se = new SubmitExamination();
            se.setQID(qa[0]);
            se.setAnswer(qa[1]);
            answers.add(se);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("ResJson", JSONArray.toJSONString(answers));
        // Any text serves for the picture field here.
        params.put("Base64", "照片");
        String plain = TopicActivity1.mapToJson(params);
        String body = AesBase64.aesEncrypt(plain, "YOUR_AES_KEY");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf pads the key's UTF-8 bytes with zeros or cuts them to 16, the AES-128 key
        // length.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 16), "AES"));
        // The MIME decoder accepts line breaks inside the Base64 text.
        assertEquals(plain, new String(cipher.doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8));

        String token = Backend.signIn(Backend.UNPAID);
        // An exam is opened at the server before anything is submitted.
        assertEquals(0, Backend.call("Exam", token, "{}").getInt("result"));
        // A body under another key is refused with -1.
        assertEquals(-1, Backend.call("DoSubmit", token, AesBase64.aesEncrypt(plain, "OTHER_KEY")).getInt("result"));
        JSONObject scored = Backend.call("DoSubmit", token, body);
        // The server's score for these four answers.
        assertEquals(25, scored.getJSONObject("data").getInt("Score"));
    }
}
