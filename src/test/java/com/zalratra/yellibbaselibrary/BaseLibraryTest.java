/*
 * Tests two parts of the base library under Robolectric: YELDatabase's table lifecycle and
 * YELAsyncTasks' simple-task forms. The database test runs one file through several steps in
 * order. It creates two tables, writes and maps a row, reopens the file with a newer table
 * version, then drops and recreates the table, checking the per-table version settings through
 * YELTools at each step. The task test records each callback together with its thread and whether
 * a dialog is showing, then compares the recorded steps for three overloads.
 */
package com.zalratra.yellibbaselibrary;

import static com.zalratra.makeuptransformation.AppTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /**
     * Runs after every test so that Robolectric's shadow AsyncTask state, which is static, cannot
     * carry one test's tasks or executor settings into the next.
     */
    @After
    public void resetTasks() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Both database versions must build their columns here so they differ only in the trailing age
     * column. The duplicate insert in the test expects the true flag on id to make the column
     * reject repeats.
     */
    private static ArrayList<YELDatabase.TableColumns> columns(YELDatabase database, boolean withAge) {
        ArrayList<YELDatabase.TableColumns> columns = new ArrayList<>();
        columns.add(database.new TableColumns("id", YELDatabase.TableColumns.INTEGER, true));
        columns.add(database.new TableColumns("name", YELDatabase.TableColumns.STRING, 20));
        columns.add(database.new TableColumns("score", YELDatabase.TableColumns.FLOAT));
        columns.add(database.new TableColumns("note", YELDatabase.TableColumns.TEXT));
        if (withAge)
            columns.add(database.new TableColumns("age", YELDatabase.TableColumns.INTEGER));
        return columns;
    }

    /**
     * Reads the CREATE statement SQLite stored for the table, or returns null when no row matches,
     * for example after a drop that has not yet been followed by a recreate.
     */
    private static String tableSql(YELDatabase database, String table) {
        Cursor cursor = database.execSQL("SELECT sql FROM sqlite_master WHERE name = '" + table + "'");
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    /**
     * Each step depends on the state the previous one left in app.db and in the settings, so the
     * order of the blocks matters.
     */
    @Test
    public void tablesAreCreatedMappedExtendedAndDropped() {
        Context context = RuntimeEnvironment.getApplication();
        // YELTools reads the same settings that the database writes its table_<name>_ver entries
        // into.
        YELTools tools = new YELTools(context);
        YELDatabase database = new YELDatabase(context, "app.db");
        database.AddTable("people", columns(database, false), 1);
        ArrayList<YELDatabase.TableColumns> places = new ArrayList<>();
        places.add(database.new TableColumns("city", YELDatabase.TableColumns.TEXT));
        database.AddTable("places", places, 1);
        // The assertions that follow expect the tables to exist and their versions to be recorded
        // only after this call, not after AddTable.
        database.CheckForUpdates();
        assertTrue(tableSql(database, "people").contains("VARCHAR (20)"));
        assertTrue(tableSql(database, "places").contains("city TEXT"));
        assertEquals("1", tools.GetSettings("table_people_ver"));
        assertEquals("1", tools.GetSettings("table_places_ver"));

        SQLiteDatabase db = database.GetDatabase(false);
        db.execSQL("INSERT INTO people (id, name, score, note) VALUES (?, ?, ?, ?)", new Object[] {7, "Ann", 2.5, null});
        // Inserting id 7 a second time must fail, which proves the id column carries a uniqueness
        // constraint.
        assertThrows(SQLiteConstraintException.class, () -> db.execSQL("INSERT INTO people (id) VALUES (7)"));
        List<Map> rows = database.CreateMap(database.execSQL("SELECT * FROM people"));
        assertEquals(1, rows.size());
        // assertEquals(Object, Object) boxes 7 as an Integer and 2.5 as a Double. CreateMap must
        // therefore return those exact types, because a Long 7 would fail this check.
        assertEquals(7, rows.get(0).get("id"));
        assertEquals("Ann", rows.get(0).get("name"));
        assertEquals(2.5, rows.get(0).get("score"));
        // A NULL column must appear as a key that maps to null, not be left out of the map.
        assertTrue(rows.get(0).containsKey("note") && rows.get(0).get("note") == null);

        // A fresh instance on the same file, declaring version 2 with an added age column, stands
        // in for an app upgrade. The row written earlier must survive the upgrade.
        YELDatabase upgraded = new YELDatabase(context, "app.db");
        upgraded.AddTable("people", columns(upgraded, true), 2);
        upgraded.CheckForUpdates();
        rows = upgraded.CreateMap(upgraded.execSQL("SELECT * FROM people"));
        assertEquals("Ann", rows.get(0).get("name"));
        assertTrue(rows.get(0).containsKey("age"));
        assertEquals("2", tools.GetSettings("table_people_ver"));

        // After the drop, the version setting reads as an empty string, so the next
        // CheckForUpdates treats the table as new. It then recreates the table empty and in its
        // version 2 shape.
        upgraded.DropTable(upgraded.new Table("people", columns(upgraded, true), 2));
        assertEquals("", tools.GetSettings("table_people_ver"));
        upgraded.CheckForUpdates();
        assertEquals(0, upgraded.CreateMap(upgraded.execSQL("SELECT * FROM people")).size());
        assertTrue(tableSql(upgraded, "people").contains("age INTEGER"));
        assertEquals("2", tools.GetSettings("table_people_ver"));
    }

    /** Runs the task through the form given, recording each step, its thread and the dialog. */
    private static List<String> run(Runnable execute, List<String> steps) {
        execute.run();
        // The wait ends only when three steps are recorded, so the caller must clear the list
        // between runs. Without that, a list already holding three entries returns at once.
        until(() -> steps.size() == 3);
        return steps;
    }

    /**
     * Every callback appends a step, and onPostExecute also records the result it received. With
     * the "done" returned by onDoInBackground, a full run yields three entries.
     */
    private static YELAsyncTasks.OnSimpleAysncTask recorder(List<String> steps) {
        return new YELAsyncTasks.OnSimpleAysncTask() {
            private String state() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Labels the step "ui" or "worker" from the current looper, and appends " dialog"
                // when the latest shadow dialog is showing, for example "work worker dialog".
                return (Looper.myLooper() == Looper.getMainLooper() ? "ui" : "worker") + (dialog != null && dialog.isShowing() ? " dialog" : "");
            }

            public void onPreExecute() { steps.add("pre " + state()); }
            public String onDoInBackground(String... params) { steps.add("work " + state()); return "done"; }
            public void onPostExecute(String result) { steps.add("post " + result); }
        };
    }

    @Test
    public void simpleTasksRunTheirStepsInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> steps = new ArrayList<>();
        run(() -> YELAsyncTasks.executeSimpleAsyncTask(activity, "Title", "Working", recorder(steps)), steps);
        // The default form shows a progress dialog from before the work until after it, runs the
        // work off the main looper, and dismisses the dialog by the end.
        assertEquals(List.of("pre ui dialog", "work worker dialog", "post done"), steps);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Title", org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        steps.clear();
        // Clears the last recorded dialog, so the assertNull below proves that this form creates
        // no dialog at all.
        ShadowDialog.reset();
        run(() -> YELAsyncTasks.executeSimpleAsyncTask(activity, "Title", "Working", false, recorder(steps)), steps);
        assertEquals(List.of("pre ui", "work worker", "post done"), steps);
        assertNull(ShadowDialog.getLatestDialog());

        steps.clear();
        run(() -> YELAsyncTasks.executeSimpleAsyncTask(activity, "Title", "Working", true, false, recorder(steps)), steps);
        // Only the last two steps are checked. With this form the background step runs on the main
        // looper.
        assertEquals(List.of("work ui", "post done"), steps.subList(1, 3));
    }
}
