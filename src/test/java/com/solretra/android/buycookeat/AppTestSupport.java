/*
 * Static helpers for the Robolectric tests. They start MainActivity, pump the paused main looper
 * so loader and network results are delivered, and drive drawer items, toolbar actions and list
 * rows through their menus and views. They also read and write the provider's tables directly
 * through the ContentResolver. The waiting helpers poll with idle() until a condition or the
 * expected texts hold, with a ten second limit, so assertions do not depend on when background
 * threads finish.
 */
package com.solretra.android.buycookeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solretra.android.buycookeat.data.InventoryContract.InventoryEntry;
import com.solretra.android.buycookeat.data.InventoryContract.WordEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would: starts it, waits for its loaders, taps drawer and toolbar. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before idle() lets
        // its first loaders deliver.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity start() {
        return start(new Intent(context(), MainActivity.class));
    }

    /** Runs what is due on the main thread, frames included, and lets background work go on. */
    static void idle() {
        // Idling the paused main looper for 20 ms runs the posted tasks and frame callbacks due in
        // that time. The short real sleep between the two passes gives loader and search threads a
        // chance to post their results, and the second pass runs them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Loaders and the recipe search answer on other threads: idle until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time. fail throws AssertionError, which also ends
        // the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle();
        }
    }

    /**
     * performIdentifierAction dispatches the item as if a person had chosen it. The idle() that
     * follows lets the resulting screen's views and loaders come up; toolbarAction below does the
     * same for toolbar items.
     */
    static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void toolbarAction(MainActivity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static long insertItem(String name, int have, int need, String recipe) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("have", have);
        values.put("need", need);
        values.put("recipe", recipe);
        // The returned row URI ends with the new _id. If the provider returns null for a failed
        // insert, this line throws NullPointerException and the test fails.
        return Long.parseLong(context().getContentResolver().insert(InventoryEntry.CONTENT_URI, values).getLastPathSegment());
    }

    static void insertWords(String... words) {
        for (String word : words) {
            ContentValues values = new ContentValues();
            values.put("word", word);
            // The word column ignores duplicates, so repeating a word leaves a single row.
            context().getContentResolver().insert(WordEntry.CONTENT_URI, values);
        }
    }

    /** name|cleanname|have|need|recipe of the inventory rows that match, by _id. */
    static List<String> items(String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // Columns that were never set print as "null", as in "Milk|null|1|0|none" for a row
        // inserted without a cleanname.
        Cursor c = context().getContentResolver().query(InventoryEntry.CONTENT_URI,
                new String[]{"name", "cleanname", "have", "need", "recipe"}, selection, args, "_id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getString(4));
        }
        c.close();
        return rows;
    }

    /** The text of view textId in each row that the list shows, once the list shows count rows. */
    static List<String> shownRows(ListView list, int textId, int count) {
        // Both counts must agree, because the adapter can hold the rows before the ListView has
        // laid them out as children.
        waitUntil(count + " rows", () -> list.getChildCount() == count && list.getAdapter().getCount() == count);
        return texts(list, textId);
    }

    /** Waits until the list shows exactly these texts in view textId of its rows. */
    static void assertShows(ListView list, int textId, String... expected) {
        long end = System.currentTimeMillis() + 10000;
        // Polls until the texts match or time runs out, then asserts once, so a timeout reports
        // the texts actually shown.
        while (!texts(list, textId).equals(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(Arrays.asList(expected), texts(list, textId));
    }

    private static List<String> texts(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        // Only laid-out child views are read, so rows scrolled out of view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    static View row(ListView list, int position) {
        // Children are indexed from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        // Goes through the list's item click listener with the row view and its adapter id, as a
        // tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static List<String> words() {
        List<String> words = new ArrayList<>();
        Cursor c = context().getContentResolver().query(WordEntry.CONTENT_URI, null, null, null, "word");
        while (c.moveToNext()) {
            words.add(c.getString(c.getColumnIndex("word")));
        }
        c.close();
        return words;
    }
}
