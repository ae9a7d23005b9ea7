/*
 * Runs ArticleDao against an in-memory SQLite database under Robolectric. One test stores, rereads
 * and deletes an article in section "12". The other stores a media article tied to a user id and
 * checks that only that user reads it back.
 */
package com.sina.wboard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArticleDaoTest {

    @Test
    public void storesAndReadsArticlesPerSection() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ArticleDao dao = new ArticleDao(db, "12", false);
        assertTrue(dao.insert("a1", "{\"title\":\"one\"}") > 0);
        // The test expects a second insert under the same id to be refused with -1 and the first
        // JSON kept.
        assertEquals(-1, dao.insert("a1", "{\"title\":\"again\"}"));
        assertEquals("{\"title\":\"one\"}", dao.getArticle("a1"));
        assertTrue(dao.isExist("a1"));
        dao.delete("a1");
        assertFalse(dao.isExist("a1"));
    }

    @Test
    public void mediaArticleIsReadBackForItsUserOnly() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ArticleDao dao = new ArticleDao(db, "12", true);
        dao.insert("m1", "{\"title\":\"media\"}", "u1");
        assertEquals("{\"title\":\"media\"}", dao.getArticle("m1", "u1"));
        assertNull(dao.getArticle("m1", "u2"));
    }
}
