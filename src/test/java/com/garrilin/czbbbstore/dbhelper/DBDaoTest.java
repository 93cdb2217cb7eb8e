/*
 * Robolectric tests for the app's SQLite layer, all run against the Robolectric application's
 * context. The first test checks that the application has already created the database file and
 * its two tables by the time a test runs. The second saves consult messages through DBDao and
 * checks that unread counts are kept per user and per store, and that deletes are per user. The
 * third checks that DBQandARegUserDao.saveList leaves an existing user row as it is and keeps only
 * the first of two rows for the same new user.
 */
package com.garrilin.czbbbstore.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.model.QandARegUser;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBDaoTest {

    /**
     * The Robolectric application instance; the first test depends on its startup having created
     * the database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static QandAInfo message(String regUserId, String storeId) {
        QandAInfo qa = new QandAInfo();
        // The id comes only from the user, so both R1 messages get "m-R1"; the counting test still
        // expects two R1 rows.
        qa.setId("m-" + regUserId);
        qa.setRegUserId(regUserId);
        qa.setStoreId(storeId);
        qa.setStoreUserId("U001");
        qa.setContent("洗车多少钱?");
        qa.setSentDate(new Date());
        qa.setInfoType("1");
        return qa;
    }

    private static QandARegUser user(String regUserId, String name) {
        QandARegUser u = new QandARegUser();
        u.setRegUserId(regUserId);
        u.setRegUserName(name);
        u.setStoreId("S001");
        u.setLastMsg("你好");
        return u;
    }

    @Test
    public void theAppCreatesItsDatabaseWhenItStarts() {
        // Opening the file read-only by its path means the test creates nothing, so the file must
        // already exist from app startup.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("consultmessage.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // sqlite_master has one entry per named table, so a count of 2 means both tables exist.
        assertEquals(2, DatabaseUtils.longForQuery(db,
                "select count(*) from sqlite_master where name in ('consultmessage', 'QandARegUser')", null));
        db.close();
    }

    @Test
    public void unreadMessagesAreCountedPerUserAndPerStoreAndDeletedPerUser() {
        DBDao dao = new DBDao(context);
        dao.save(message("R1", "S001"));
        dao.save(message("R1", "S001"));
        dao.save(message("R2", "S001"));
        dao.save(message("R3", "S002"));

        // Traced: R1 has two rows, and S001 holds R1, R1 and R2, which makes 3; R3 belongs to S002
        // and is excluded.
        assertEquals(2, dao.getCount("R1"));
        assertEquals(3, dao.getAllCount("S001"));

        dao.delete("R1");
        assertEquals(0, dao.getCount("R1"));
        // Only R1's rows go, so S001 is left with R2's single row.
        assertEquals(1, dao.getAllCount("S001"));
    }

    @Test
    public void saveListKeepsTheFirstRowOfEachUser() {
        DBQandARegUserDao dao = new DBQandARegUserDao(context);
        dao.save(user("R1", "老客户"));

        // R1 was already saved as 老客户, and R2 appears twice in the list.
        dao.saveList(Arrays.asList(user("R1", "改过的名字"), user("R2", "新客户"), user("R2", "重复")));

        // The existing R1 row is not overwritten by the list, and for R2 the first entry wins over
        // "重复".
        assertEquals("老客户", dao.getQandARegUserByUserId("R1").getRegUserName());
        assertEquals("新客户", dao.getQandARegUserByUserId("R2").getRegUserName());
        assertNull(dao.getQandARegUserByUserId("R3"));
    }
}
