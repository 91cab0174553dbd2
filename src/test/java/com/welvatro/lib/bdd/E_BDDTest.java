/*
 * Robolectric test that E_BDD's SQL helpers act on the database named by an E_BDDHandler subclass.
 * NotesHandler opens the file given by its bdd name. The test creates a table, inserts, updates
 * and deletes rows, and reads the names back sorted after each step.
 */
package com.welvatro.lib.bdd;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class E_BDDTest {

    /** A handler as the library's callers write one: its database is the file of its name. */
    private static class NotesHandler extends E_BDDHandler {
        NotesHandler(Context context) {
            super(context, "notes.db");
        }

        @Override
        public void initialize() {
        }

        /**
         * The database is opened on every call, and openOrCreateDatabase creates the file on first
         * use. The helpers therefore always get the same file by name.
         */
        SQLiteDatabase database() {
            return getContext().openOrCreateDatabase(getBddName(), Context.MODE_PRIVATE, null);
        }

        List<String> names() {
            List<String> names = new ArrayList<>();
            // ORDER BY NAME makes each expected list independent of the insert order.
            Cursor c = getBdd().select(database(), "SELECT NAME FROM NOTES ORDER BY NAME");
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
            c.close();
            getBdd().close();
            return names;
        }
    }

    private static ContentValues name(String name) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", name);
        return cv;
    }

    @Test
    public void sqlActsOnTheHandlersDatabase() {
        NotesHandler handler = new NotesHandler(RuntimeEnvironment.getApplication());
        E_BDD bdd = handler.getBdd();

        bdd.executeSQL(handler.database(), "CREATE TABLE NOTES (NAME TEXT NOT NULL)");
        bdd.insert(handler.database(), "NOTES", name("b"));
        bdd.insert(handler.database(), "NOTES", name("a"));
        // The rows were inserted as b then a, and they read back sorted as a, b.
        assertEquals(List.of("a", "b"), handler.names());

        // A null where clause updates every row, so both names become c.
        bdd.update(handler.database(), "NOTES", name("c"), null);
        assertEquals(List.of("c", "c"), handler.names());

        // 1=1 matches every row, which empties the table but keeps it in place.
        bdd.delete(handler.database(), "NOTES", "1=1");
        assertEquals(List.of(), handler.names());
    }
}
