/*
 * Checks the DbControllerDao queries the practice modes use: wrong and collected flags, chapters
 * by unit, the examination set, and replacement by QID. Each test inserts QuestionBank rows made
 * by q into the singleton dao, which is taken after Backend.fresh, and reads them back.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvatra.safe.bean.QuestionBank;
import com.zalvatra.safe.model.DbControllerDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The DbControllerDao queries that the practice modes rest on. */
@RunWith(RobolectricTestRunner.class)
public class QuestionQueriesTest {
    private DbControllerDao dao;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        dao = DbControllerDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a single-choice question with id "Q" + n, answer A, options 甲 and 乙, and unit n
     * stored as a string with the title 第n章.
     */
    private static QuestionBank q(int n, int unit) {
        QuestionBank b = new QuestionBank();
        b.setQID("Q" + n);
        b.setTitle("题" + n);
        b.setQType("1");
        b.setAnswer("A");
        b.setA("甲");
        b.setB("乙");
        b.setUnit("" + unit);
        b.setUnitTitle("第" + unit + "章");
        return b;
    }

    @Test
    public void wrongAndCollectedFlagsSelectTheirQuestions() {
        List<QuestionBank> all = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            all.add(q(i, 1));
        }
        all.get(1).setWrongQuestion(true);
        all.get(2).setCollection(true);
        dao.insert(all);
        // Only Q1 is flagged wrong, so the error list holds exactly it, and its entry map exposes
        // the title as question and option A as opt1.
        assertEquals("Q1", dao.getErrorQuestionBankList().get(0).getQID());
        assertEquals(1, dao.getErrorQuestionBankList().size());
        Map<String, Object> wrong = dao.getErrorEntryList().get(0);
        assertEquals("题1", wrong.get("question"));
        assertEquals("甲", wrong.get("opt1"));
        assertEquals("Q2", dao.getCollectedQuestionBankList().get(0).getQID());
        // The collected entry's description is the unit title.
        assertEquals("第1章", dao.getCollectedEntryList().get(0).get("description"));

        // Clearing the flag and saving with insertOrReplace removes the row from the error list
        // without deleting it: four rows remain.
        QuestionBank fixed = dao.getErrorQuestionBankList().get(0);
        fixed.setWrongQuestion(false);
        dao.insertOrReplace(fixed);
        assertTrue(dao.getErrorQuestionBankList().isEmpty());
        assertEquals(4, dao.searchAll().size());
    }

    @Test
    public void chaptersAreOnePerUnitAndAUnitSelectsItsQuestions() {
        List<QuestionBank> all = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // i % 3 + 1 gives units 1, 2, 3, 1, 2, 3, so two questions per unit.
            all.add(q(i, i % 3 + 1));
        }
        dao.insert(all);
        Set<Object> ids = new HashSet<>();
        // Each chapter's _id is the unit number, and its description is that unit's title; three
        // distinct ids means one chapter per unit.
        for (Map<String, Object> c : dao.chapter()) {
            ids.add(c.get("_id"));
            assertEquals("第" + c.get("_id") + "章", c.get("description"));
        }
        assertEquals(3, ids.size());
        List<QuestionBank> unit2 = dao.searchUnitAll(2);
        assertEquals(2, unit2.size());
        for (QuestionBank b : unit2) {
            assertEquals("2", b.getUnit());
        }
    }

    @Test
    public void examinationSetIsTheGivenIdsElseAtMostFiftyRandom() {
        List<QuestionBank> all = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            all.add(q(i, 1));
        }
        dao.insert(all);
        // From 60 rows at most 50 are drawn, and the set check expects no repeated entry.
        assertEquals(50, dao.searchExaminationAll().size());
        assertEquals(50, new HashSet<>(dao.searchExaminationAll()).size());
        // With ids given, unknown ids are skipped and the given order is kept: Q5 and then Q7.
        List<QuestionBank> two = dao.searchExaminationAll("Q5", "Q7", "nope");
        assertEquals(2, two.size());
        assertEquals("Q7", two.get(1).getQID());
    }

    @Test
    public void reloadingTheBankReplacesByQid() {
        List<QuestionBank> all = new ArrayList<>();
        all.add(q(1, 1));
        dao.insert(all);
        List<QuestionBank> again = new ArrayList<>();
        again.add(q(1, 1));
        again.get(0).setTitle("新题");
        // Inserting a row with an existing QID replaces it: one row remains, with the new title.
        dao.insert(again);
        assertEquals(1, dao.searchAll().size());
        assertEquals("新题", dao.searchAll().get(0).getTitle());
    }
}
