package com.solretra.android.buycookeat.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The content URIs and table names of the app's three tables. The code names the columns as
 * literals: inventory (_id, name, cleanname, have, need, recipe), the reserved words (_id, word)
 * and the recipe bookmarks (_id, label, image, source, url, ingredients).
 */
public final class InventoryContract {

    public static final String CONTENT_AUTHORITY = "com.solretra.android.buycookeat";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private InventoryContract() {
    }

    public static final class InventoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "inventory";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
    }

    public static final class WordEntry implements BaseColumns {
        public static final String TABLE_NAME = "reswords";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
    }

    public static final class RecipeEntry implements BaseColumns {
        public static final String TABLE_NAME = "recipes";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, TABLE_NAME);
    }
}
