/*
 * Routes content URIs to the three SQLite tables made by InventoryDbHelper. The static UriMatcher
 * maps each table path to that table's index in TABLES, and each path/# to the index plus ROW.
 * Every method then finds the table with match % ROW and spots a row URI by match >= ROW. A row
 * URI becomes an _id = ? selection on the parsed id and replaces any caller selection. Writes that
 * change rows notify the URI they were given, and the cursors returned by query watch their own
 * URI.
 */
package com.solretra.android.buycookeat.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves each table at its CONTENT_URI and one row at CONTENT_URI/#. Selections pass to SQLite
 * as they are, since the screens put GROUP BY in them. Each cursor watches its URI and each write
 * notifies it, so the loaders reload after a change.
 */
public class InventoryProvider extends ContentProvider {

    /**
     * The order fixes the match codes: inventory 0, reswords 1, recipes 2. ROW must stay above the
     * last index, or codes collide; with 11 tables, code 10 would mean both table 10 and row URIs
     * of table 0.
     */
    private static final String[] TABLES = {InventoryContract.InventoryEntry.TABLE_NAME,
            InventoryContract.WordEntry.TABLE_NAME, InventoryContract.RecipeEntry.TABLE_NAME};
    // Match code: the table's index in TABLES, plus ROW for CONTENT_URI/#.
    private static final int ROW = 10;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            sUriMatcher.addURI(InventoryContract.CONTENT_AUTHORITY, TABLES[i], i);
            sUriMatcher.addURI(InventoryContract.CONTENT_AUTHORITY, TABLES[i] + "/#", ROW + i);
        }
    }

    private InventoryDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new InventoryDbHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        // Throws IllegalArgumentException, so every public method rejects an unmatched path before
        // it opens the database.
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    // One row's URI selects by its _id; a table's URI takes the caller's selection.
    private static String selection(int match, String selection) {
        return match >= ROW ? "_id = ?" : selection;
    }

    private static String[] selectionArgs(int match, Uri uri, String[] selectionArgs) {
        return match >= ROW ? new String[]{String.valueOf(ContentUris.parseId(uri))} : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        // The selection goes straight into the WHERE clause, which is why a caller can append
        // GROUP BY. The groupBy and having arguments stay null.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLES[match % ROW], projection,
                selection(match, selection), selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        // Loaders holding this cursor reload when a write calls notifyChange on a URI this
        // registration covers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        // Example: the inventory table URI gives
        // vnd.android.cursor.dir/com.solretra.android.buycookeat.inventory, and its row URI gives
        // the cursor.item form.
        return (match >= ROW ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + InventoryContract.CONTENT_AUTHORITY + "." + TABLES[match % ROW];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Rows get their _id from AUTOINCREMENT, so inserting at a row URI is refused.
        if (match >= ROW) {
            throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
        long id = mDbHelper.getWritableDatabase().insert(TABLES[match], null, values);
        // SQLiteDatabase.insert returns -1 when no row was added. As the tests show, this includes
        // a repeated reserved word that the UNIQUE ON CONFLICT IGNORE column drops, so the caller
        // gets null.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends with the new _id, for example inventory/7, which the tests parse
        // back as the id.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int rows = mDbHelper.getWritableDatabase().delete(TABLES[match % ROW],
                selection(match, selection), selectionArgs(match, uri, selectionArgs));
        // Nothing is notified when no row matched, so loaders do not reload for a delete that
        // changed nothing.
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int rows = mDbHelper.getWritableDatabase().update(TABLES[match % ROW], values,
                selection(match, selection), selectionArgs(match, uri, selectionArgs));
        if (rows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
