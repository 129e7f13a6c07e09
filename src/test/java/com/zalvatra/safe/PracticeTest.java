/*
 * Robolectric tests of the 培训 tab's practice modes, mock exam, rules and tips, and exam records,
 * plus the scoring and answer rules behind them. Static helpers, also used by the other test
 * classes, sign in and open the tab, tap a view and build the screen it starts, and reach a
 * question page through its pager fragment tag. Further helpers answer a page by tapping option
 * texts, look up its right letters in the question bank, hand in the paper and read a result
 * screen's fields. The main field holds the current test's main screen so wrongIds can read the
 * wrong-question list through it. Expected results follow two points a question: with twelve
 * questions, one right answer gives 8% and 2分.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatra.safe.activity.DetailsRecordActivity;
import com.zalvatra.safe.activity.ExaminationRecordDetailsActivity;
import com.zalvatra.safe.activity.Guize1Activity;
import com.zalvatra.safe.activity.GuizeActivity;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.MainZhangjieActivity;
import com.zalvatra.safe.activity.MockExaminationActivity;
import com.zalvatra.safe.activity.TopicActivity1;
import com.zalvatra.safe.activity.WelcomeActivity;
import com.zalvatra.safe.bean.ExaminationRecord;
import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.model.DbControllerDao;
import com.zalvatra.safe.model.DbExaminationDao;
import com.zalvatra.safe.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Practice, mock exam, rules and tips, exam records; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Assigned by the tests that open the 培训 tab; wrongIds reads through it, so it must be set
     * before that call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    /** Signs in, lets the launcher load the bank, opens the 培训 tab and waits for the exam info. */
    static MainActivity trainingTab(String account) throws Exception {
        Backend.signIn(account);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main screen is built from the intent the launcher started rather than built
        // directly, so it gets whatever that intent carries.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, Backend.nextStarted(welcome))
                .setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // The tab counts as ready once e_timeLen has been stored; other tests later read this
        // value as the exam length in minutes.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SPUtil.getString(main, "e_timeLen").isEmpty();
            }
        });
        return main;
    }

    /** Taps the view and builds the screen it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        from.findViewById(id).performClick();
        return started(from, cls);
    }

    static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        Intent next = Backend.nextStarted(from);
        while (next.getComponent() == null) { // the camera's and the crop app's
            next = Backend.nextStarted(from);
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static ViewPager pager(Activity a) {
        return (ViewPager) a.findViewById(R.id.topic_pager);
    }

    /**
     * Pages live in fragments tagged android:switcher:<pager id>:<position>, the tag
     * FragmentPagerAdapter gives them. For a page that has not been created there is no fragment,
     * and this throws a NullPointerException.
     */
    static View page(FragmentActivity a, int pos) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.topic_pager + ":" + pos)
                .getView();
    }

    /** The visible control whose text starts with the prefix ("B." for an option, "确定" for the confirm button). */
    static TextView find(View v, String prefix) {
        // The search is depth-first in child order. A view that is not VISIBLE is skipped with its
        // whole subtree, so hidden options or a hidden confirm button are never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * In these tests the option's text colour is green for the right answer, red for a wrong pick
     * and black for an option that was neither picked nor right.
     */
    static int color(FragmentActivity a, int pos, String letter) {
        return find(page(a, pos), letter + ".").getCurrentTextColor();
    }

    /** Answers the question on that page: ticks the letters' boxes and confirms, or taps the one option. */
    static void answer(FragmentActivity a, int pos, String letters) {
        View p = page(a, pos);
        // The confirm button is looked up before any option is tapped. Pages without a visible 确定
        // are answered by the single tap, while on the others each letter ticks a box and 确定
        // submits them.
        TextView ok = find(p, "确定");
        for (char c : letters.toCharArray()) {
            find(p, c + ".").performClick();
        }
        if (ok != null) {
            ok.performClick();
        }
    }

    /** The right letters of the question shown on that page. */
    static String rightAnswer(FragmentActivity a, int pos) {
        // The question text is the first child of the page's first child. The bank row whose title
        // it contains supplies the answer, and a text that matches no row fails the test with that
        // text.
        String shown = ((TextView) ((ViewGroup) ((ViewGroup) page(a, pos)).getChildAt(0)).getChildAt(0)).getText()
                .toString();
        for (QuestionBank q : DbControllerDao.getInstance(a).searchAll()) {
            if (shown.contains(q.getTitle())) {
                return q.getAnswer();
            }
        }
        throw new AssertionError(shown);
    }

    /** Taps 交卷 and confirms the dialog. */
    static void submit(Activity a) {
        // Tapping 交卷 opens a confirm dialog; its message is checked before the positive button,
        // which hands in the paper, is tapped.
        a.findViewById(R.id.btn_topic_test_submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定提交试卷？", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_positive).performClick();
    }

    /** Runs the looper until the screen's seconds count (the text TopicActivity1 reads) moves on; returns it. */
    static int tick(final Activity a) throws Exception {
        // ch_topic_test_1 shows the elapsed seconds. Waiting for its text to change yields a fresh
        // count, which tests use to predict the time on the result screen; for example, 125
        // seconds shows as 2分钟5秒.
        final String before = text(a, R.id.ch_topic_test_1);
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(a, R.id.ch_topic_test_1).equals(before);
            }
        });
        return Integer.parseInt(text(a, R.id.ch_topic_test_1));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<String> wrongIds() {
        return wrongIdsOf(main);
    }

    /**
     * The ids of the questions the database currently marks as wrong, in the order the DAO returns
     * them.
     */
    private static List<String> wrongIdsOf(Activity a) {
        List<String> ids = new ArrayList<String>();
        for (QuestionBank q : DbControllerDao.getInstance(a).getErrorQuestionBankList()) {
            ids.add(q.getQID());
        }
        return ids;
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so a
        // single-digit month or day appears as one digit, as on the result screens.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void practiceInOrderThenWrongOnesThenByChapter() throws Exception {
        main = trainingTab(Backend.PAYS);
        final TopicActivity1 t = open(main, R.id.tab2_order, TopicActivity1.class);
        assertEquals("顺序练习", text(t, R.id.tv_title));
        // textView1 steps back; on the first question it only shows the first-question toast.
        t.findViewById(R.id.textView1).performClick();
        assertEquals(t.getString(R.string.topic_first_question), ShadowToast.getTextOfLatestToast());
        // A right answer turns the option green and moves the pager to the next page. A wrong
        // answer turns the pick red and the right option green, and the pager stays put.
        answer(t, 0, "A");
        assertEquals(Color.GREEN, color(t, 0, "A"));
        assertEquals(1, pager(t).getCurrentItem());
        answer(t, 1, "A");
        assertEquals(Color.RED, color(t, 1, "A"));
        assertEquals(Color.GREEN, color(t, 1, "B"));
        assertEquals(1, pager(t).getCurrentItem());
        // textView5 steps forward, here leaving page 1 after its wrong answer.
        t.findViewById(R.id.textView5).performClick();
        answer(t, 2, "AD");
        // Pages 1 and 2 were answered wrong, so their questions 102 and 103 are in the wrong list;
        // page 0 was answered right and added nothing.
        assertEquals("[102, 103]", wrongIds().toString());
        // Nine steps from page 2 reach page 11, the last of the twelve questions; one more step
        // only shows the last-question toast.
        for (int i = 2; i < 11; i++) {
            t.findViewById(R.id.textView5).performClick();
        }
        assertEquals(11, pager(t).getCurrentItem());
        t.findViewById(R.id.textView5).performClick();
        assertEquals(t.getString(R.string.topic_last_question), ShadowToast.getTextOfLatestToast());
        int secs = tick(t);
        submit(t);
        DetailsRecordActivity d = started(t, DetailsRecordActivity.class);
        // Only page 0 was right, so there is 1 right answer and 11 wrong, where unanswered
        // questions count as wrong. The accuracy is 1/12 ≈ 8.3, shown as 8%, and the score is 1 ×
        // 2 = 2分.
        assertEquals(today() + "|" + secs / 60 + "分钟" + secs % 60 + "秒|共1题|共11题|共12题|8%|2分|", values(d));
        ExaminationRecord saved = DbExaminationDao.getInstance(d).searchExaminationAll(true).get(0);
        assertEquals(1, saved.getCorrectCount());
        assertEquals("2分", saved.getScore());

        // The wrong-question practice serves just those two questions; answering 102 right with B
        // removes it from the list.
        TopicActivity1 w = open(main, R.id.tab2_wrong, TopicActivity1.class);
        assertEquals(2, pager(w).getAdapter().getCount());
        answer(w, 0, "B");
        assertEquals("[103]", wrongIds().toString());

        MainZhangjieActivity z = open(main, R.id.tab2_chapter, MainZhangjieActivity.class);
        ListView chapters = (ListView) z.findViewById(R.id.zhangjie_list);
        // The chapter is found by its description, and tapping it opens a practice of six
        // questions; the question on its second page has the answer C.
        for (int i = 0; i < chapters.getCount(); i++) {
            if ("危险化学品安全知识".equals(((Map<?, ?>) chapters.getItemAtPosition(i)).get("description"))) {
                chapters.performItemClick(null, i, i);
            }
        }
        TopicActivity1 c = started(z, TopicActivity1.class);
        assertEquals("章节练习", text(c, R.id.tv_title));
        assertEquals(6, pager(c).getAdapter().getCount());
        assertEquals("C", rightAnswer(c, 1));
    }

    @Test
    public void eachQuestionTypeRightAndWrongAndTheTickedLettersScore() throws Exception {
        main = trainingTab(Backend.PAYS);
        TopicActivity1 t = open(main, R.id.tab2_order, TopicActivity1.class);
        // On page 0, B is wrong and A is right; after the wrong answer the pager stays on page 0.
        answer(t, 0, "B");
        assertEquals(Color.RED, color(t, 0, "B"));
        assertEquals(Color.GREEN, color(t, 0, "A"));
        assertEquals(0, pager(t).getCurrentItem());
        pager(t).setCurrentItem(2);
        // AD is wrong on this multi-choice page: D goes red, B (part of the answer) goes green,
        // and 确定 is disabled afterwards.
        answer(t, 2, "AD");
        assertEquals(Color.RED, color(t, 2, "D"));
        assertEquals(Color.GREEN, color(t, 2, "B"));
        assertFalse(find(page(t, 2), "确定").isEnabled());
        pager(t).setCurrentItem(3);
        answer(t, 3, "A");
        assertEquals(Color.RED, color(t, 3, "A"));
        assertEquals(Color.GREEN, color(t, 3, "B"));
        pager(t).setCurrentItem(4);
        // A right answer on page 4 moves the pager to 5, just as page 8 later moves it to 9.
        answer(t, 4, "A");
        assertEquals(Color.GREEN, color(t, 4, "A"));
        assertEquals(5, pager(t).getCurrentItem());
        answer(t, 5, "C");
        assertEquals(Color.GREEN, color(t, 5, "C"));
        pager(t).setCurrentItem(8);
        // ABD is right on page 8: D shows green, and C, neither picked nor right, stays black.
        answer(t, 8, "ABD");
        assertEquals(Color.GREEN, color(t, 8, "D"));
        assertEquals(Color.BLACK, color(t, 8, "C"));
        assertEquals(9, pager(t).getCurrentItem());
        // Pages 0, 2 and 3 were answered wrong, and their questions are 101, 103 and 104.
        assertEquals("[101, 103, 104]", wrongIds().toString());
        submit(t);
        Intent result = Backend.nextStarted(t);
        // Pages 4, 5 and 8 were right, so 3 are correct. The other nine count as wrong: three
        // answered wrong and six never answered, and 3 + 9 = 12.
        assertEquals(3, result.getIntExtra("correctCount", -1));
        assertEquals(9, result.getIntExtra("errorCount", -1));
    }

    /**
     * Builds a result screen directly with MODE 1, the given counts and a useTime of 125 seconds,
     * shown as 2分钟5秒.
     */
    private DetailsRecordActivity result(int right, int wrong) {
        Intent i = new Intent().putExtra("MODE", 1).putExtra("correctCount", right).putExtra("errorCount", wrong)
                .putExtra("useTime", "125");
        return Robolectric.buildActivity(DetailsRecordActivity.class, i).setup().get();
    }

    @Test
    public void twoPointsAQuestionPassAtEightyAndNoAnswersMeanZeroAccuracy() {
        // 40 right of 50 gives 80% and 40 × 2 = 80分, the pass mark, shown in green. 39 right gives
        // 78分, shown in red. With 0 questions the accuracy shows 0% rather than dividing by zero.
        DetailsRecordActivity pass = result(40, 10);
        assertEquals(today() + "|2分钟5秒|共40题|共10题|共50题|80%|80分|", values(pass));
        assertEquals(Color.GREEN, ((TextView) pass.findViewById(R.id.detail_exam_times)).getCurrentTextColor());
        DetailsRecordActivity fail = result(39, 11);
        assertEquals("78分", text(fail, R.id.detail_score));
        assertEquals(Color.RED, ((TextView) fail.findViewById(R.id.detail_exam_times)).getCurrentTextColor());
        assertEquals("0%", text(result(0, 0), R.id.detail_accuracy));
        // Each of the three result screens saved one record, and recreating a screen, as on
        // rotation, adds one more, bringing the count to 4.
        assertEquals(3, DbExaminationDao.getInstance(pass).searchExaminationAll(true).size());
        Robolectric.buildActivity(DetailsRecordActivity.class, pass.getIntent()).setup().recreate(); // rotated
        assertEquals(4, DbExaminationDao.getInstance(pass).searchExaminationAll(true).size());
    }

    /**
     * Builds a bank question titled 题<id> with the given type and answer, options A to D taken
     * from the four strings in order, and unit 9.
     */
    private static QuestionBank question(String id, String type, String answer, String... options) {
        QuestionBank q = new QuestionBank();
        q.setQID(id);
        q.setTitle("题" + id);
        q.setQType(type);
        q.setAnswer(answer);
        q.setA(options[0]);
        q.setB(options[1]);
        q.setC(options[2]);
        q.setD(options[3]);
        q.setUnit("9");
        return q;
    }

    @Test
    public void anEmptyOptionBeforeFilledOnesKeepsEachLetterOnItsOption() throws Exception {
        SPUtil.putString(RuntimeEnvironment.getApplication(), "language", "1");
        SPUtil.putString(RuntimeEnvironment.getApplication(), "e_timeLen", "60");
        List<QuestionBank> bank = new ArrayList<QuestionBank>();
        // G1 leaves option A empty and G2 leaves option B empty. Letters must stay on their own
        // options, so on G1 tapping B picks 乙 and is wrong, while C, the answer, shows green.
        bank.add(question("G1", "1", "C", "", "乙", "丙", "丁"));
        bank.add(question("G2", "2", "CD", "甲", "", "丙", "丁"));
        DbControllerDao.getInstance(RuntimeEnvironment.getApplication()).insert(bank);
        // The screen is built directly with mode 2 and subClass 9. The two inserted questions,
        // both carrying unit 9, appear on pages 0 and 1.
        TopicActivity1 t = Robolectric.buildActivity(TopicActivity1.class,
                new Intent().putExtra("mode", 2).putExtra("subClass", 9)).setup().get();
        answer(t, 0, "B");
        assertEquals(Color.RED, color(t, 0, "B"));
        assertEquals(Color.GREEN, color(t, 0, "C"));
        pager(t).setCurrentItem(1);
        answer(t, 1, "CD");
        assertEquals(Color.GREEN, color(t, 1, "D"));
        // Only G1 was answered wrong; CD on G2, despite its empty B, counts as right.
        assertEquals("[G1]", wrongIdsOf(t).toString());
    }

    @Test
    public void closedPracticeScreenStopsCountingAndSavesNothing() throws Exception {
        main = trainingTab(Backend.PAYS);
        main.findViewById(R.id.tab2_order).performClick();
        ActivityController<TopicActivity1> t = Robolectric.buildActivity(TopicActivity1.class, Backend.nextStarted(main))
                .setup();
        // recLen is set by reflection to the full exam length in seconds, e_timeLen minutes × 60,
        // so a count still running after the screen closes would already be at the limit.
        Field seconds = TopicActivity1.class.getDeclaredField("recLen");
        seconds.setAccessible(true);
        seconds.setInt(t.get(), 60 * Integer.parseInt(SPUtil.getString(main, "e_timeLen")));
        Dialog before = ShadowDialog.getLatestDialog();
        t.pause().stop().destroy();
        // 25 pauses of 100 ms give about 2.5 s of real time, enough for at least two of the
        // Timer's one-second ticks, and each pause is followed by running the main looper's queued
        // work.
        for (int i = 0; i < 25; i++) { // the count's Timer ticks every second
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing may follow the close: no new dialog, no started screen and no saved record.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(shadowOf(t.get()).getNextStartedActivity() == null);
        assertTrue(DbExaminationDao.getInstance(main).searchExaminationAll(true).isEmpty());
    }

    @Test
    public void mockExamCountsDownAndHandsIn() throws Exception {
        main = trainingTab(Backend.PAYS);
        MockExaminationActivity m = open(main, R.id.tab2_mock, MockExaminationActivity.class);
        assertEquals("模拟考试", text(m, R.id.tv_title));
        assertEquals("01:00:00", text(m, R.id.tv_countdown));
        // Two seconds of looper time move the countdown from 01:00:00 to 00:59:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:59:58", text(m, R.id.tv_countdown));
        assertEquals(12, pager(m).getAdapter().getCount());
        // Only the first page is answered, with its right letters; the elapsed seconds are read
        // just before handing in, to predict the time on the result screen.
        answer(m, 0, rightAnswer(m, 0));
        int secs = Integer.parseInt(text(m, R.id.ch_topic_test_1));
        submit(m);
        DetailsRecordActivity d = started(m, DetailsRecordActivity.class);
        assertEquals(today() + "|" + secs / 60 + "分钟" + secs % 60 + "秒|共1题|共11题|共12题|8%|2分|", values(d));
        // The numbers match the practice run, 1 of 12 right for 8% and 2分, and the mock exam saves
        // exactly one record.
        assertEquals(1, DbExaminationDao.getInstance(d).searchExaminationAll(true).size());
    }

    @Test
    public void mockExamHandsItselfInWhenTimeIsUp() throws Exception {
        main = trainingTab(Backend.PAYS);
        MockExaminationActivity m = open(main, R.id.tab2_mock, MockExaminationActivity.class);
        Field seconds = MockExaminationActivity.class.getDeclaredField("recLen");
        seconds.setAccessible(true);
        // The elapsed count is set to 3600, the full hour the countdown starts from, so the next
        // tick passes the limit and the result records 3601 seconds used.
        seconds.setInt(m, 3600);
        final Dialog[] up = new Dialog[1];
        // The time-up dialog appears asynchronously, so the wait keeps checking until the latest
        // dialog has a message view.
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                up[0] = ShadowDialog.getLatestDialog();
                return up[0] != null && up[0].findViewById(R.id.dialog_message) != null;
            }
        });
        assertEquals("考试时间到！", ((TextView) up[0].findViewById(R.id.dialog_message)).getText().toString());
        // The time-up dialog has no negative button. Confirming it opens the result with all 12
        // questions counted wrong and finishes the exam screen.
        assertEquals(View.GONE, up[0].findViewById(R.id.dialog_negative).getVisibility());
        up[0].findViewById(R.id.dialog_positive).performClick();
        Intent result = Backend.nextStarted(m);
        assertEquals(DetailsRecordActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("3601", result.getStringExtra("useTime"));
        assertEquals(12, result.getIntExtra("errorCount", -1));
        assertTrue(m.isFinishing());
    }

    @Test
    public void rulesAndTipsShowTheStoredExamInfo() throws Exception {
        main = trainingTab(Backend.UNPAID);
        GuizeActivity g = open(main, R.id.tab2_guize, GuizeActivity.class);
        assertEquals("答题规则", text(g, R.id.title_name));
        // The rules text comes from the exam info stored when the tab opened, here the UNPAID
        // account's: 12 questions, 30 minutes, per-type points and a pass mark of 80.
        String rules = text(g, R.id.textView10);
        assertTrue(rules, rules.contains("随机抽取12题"));
        assertTrue(rules, rules.contains("考试时间为30分钟"));
        assertTrue(rules, rules.contains("判断题4道，每题5分;单选题4道,每题10分;多选4道,每题10分;"));
        assertTrue(rules, rules.contains("考试成绩80分或者80分以上合格"));
        Guize1Activity tips = open(main, R.id.tab2_tips, Guize1Activity.class);
        assertEquals("答题技巧", text(tips, R.id.title_name));
        assertTrue(Backend.texts(tips.getWindow().getDecorView()).contains("多选题要选全"));
    }

    /**
     * A record to store: mock marks a mock exam, and the fixed time and texts are what the detail
     * screen must show back.
     */
    private static ExaminationRecord record(boolean mock, int right, int wrong, String score) {
        ExaminationRecord r = new ExaminationRecord();
        r.setAnalog(mock);
        r.setCorrectCount(right);
        r.setErrorCount(wrong);
        r.setScore(score);
        r.setUseTime("2分钟5秒");
        r.setDesc(mock ? "都是我不好出题太难了！::>_<::" : "恭喜您，考试合格！得分80");
        r.setTime("2026-03-09 08:30:00");
        return r;
    }

    @Test
    public void examRecordsListBothKindsOpenOneAndClear() throws Exception {
        main = trainingTab(Backend.PAYS);
        DbExaminationDao dao = DbExaminationDao.getInstance(main);
        // The formal record is stored with insertOrReplace and the mock one with insert; the list
        // shows the mock record first and the formal one second.
        dao.insertOrReplace(record(false, 40, 10, "80分")); // taken on an earlier day
        dao.insert(record(true, 1, 11, "2分"));
        main.findViewById(R.id.tab2_records).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = list.getListView();
        assertTrue(rows.getItemAtPosition(0).toString().matches("模拟考试  .*  2分"));
        assertTrue(rows.getItemAtPosition(1).toString().matches("正式考试  .*  80分"));
        // Item 1 is the formal record; its detail screen shows the stored time, the counts, 80%,
        // 80分 and the stored remark.
        shadowOf(list).clickOnItem(1);
        ExaminationRecordDetailsActivity r = started(main, ExaminationRecordDetailsActivity.class);
        assertEquals("2026-03-09 08:30:00|2分钟5秒|共40题|共10题|共50题|80%|80分|", values(r));
        assertEquals("恭喜您，考试合格！得分80", text(r, R.id.detail_exam_times));
        main.findViewById(R.id.tab2_records).performClick();
        // The records dialog's positive button clears both kinds of record, and the looper is
        // idled before the rows are counted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.searchExaminationAll(true).size() + dao.searchExaminationAll(false).size());
        main.findViewById(R.id.tab2_records).performClick();
        // With no records left, the dialog shows only a message.
        assertEquals("暂无考试记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The date, time, counts, accuracy, score and remark of a result screen. */
    static String values(Activity a) {
        // The seven fields come in a fixed order, each followed by '|', which the expected strings
        // mirror.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.detail_date, R.id.detail_usetime, R.id.detail_sum_answer_right,
                R.id.detail_sum_answer_error, R.id.detail_sum_anserquestion, R.id.detail_accuracy, R.id.detail_score}) {
            sb.append(text(a, id)).append('|');
        }
        return sb.toString();
    }
}
