/*
 * Checks where WelcomeActivity sends the user. With a signed-in PAYS token it opens MainActivity
 * and loads 12 questions into the data.db database; with a saved token "stale" it opens
 * LoginActivity and leaves the bank empty.
 */
package com.zalvatra.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvatra.safe.activity.LoginActivity;
import com.zalvatra.safe.activity.MainActivity;
import com.zalvatra.safe.activity.WelcomeActivity;
import com.zalvatra.safe.model.DbControllerDao;
import com.zalvatra.safe.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher loads the question bank with a saved token, else sends the user to log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    @Test
    public void savedTokenLoadsBankIntoDataDbAndOpensMain() throws Exception {
        Backend.signIn(Backend.PAYS);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = Backend.nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The loaded bank holds 12 questions, and it is stored in the database file data.db.
        assertEquals(12, DbControllerDao.getInstance(welcome).searchAll().size());
        assertTrue(welcome.getDatabasePath("data.db").exists());
    }

    @Test
    public void invalidTokenOpensLogin() throws Exception {
        // The token is written straight into preferences without a sign-in, so the server does not
        // know it.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "token", "stale");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = Backend.nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The bank stays empty when the token is refused.
        assertEquals(0, DbControllerDao.getInstance(welcome).searchAll().size());
    }
}
