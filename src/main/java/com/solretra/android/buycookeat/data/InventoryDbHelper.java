package com.solretra.android.buycookeat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the inventory, reserved word and recipe bookmark tables. have and need default to 0,
 * since rows are inserted without them; a reserved word is stored once, and inserting it again
 * is ignored.
 */
public class InventoryDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "inventory.db";
    private static final int DATABASE_VERSION = 1;

    public InventoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE inventory (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "cleanname TEXT, have INTEGER NOT NULL DEFAULT 0, need INTEGER NOT NULL DEFAULT 0, recipe TEXT)");
        db.execSQL("CREATE TABLE reswords (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "word TEXT NOT NULL UNIQUE ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE recipes (_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, image TEXT, "
                + "source TEXT, url TEXT, ingredients TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
