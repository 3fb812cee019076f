/*
 * Checks the provider's routing and table rules through the ContentResolver. A row URI reaches
 * only its row, a table URI honors the caller's selection including an appended GROUP BY, the
 * reserved word table keeps one copy of each word, and an unmatched path throws.
 */
package com.solretra.android.buycookeat;

import static com.solretra.android.buycookeat.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solretra.android.buycookeat.data.InventoryContract;
import com.solretra.android.buycookeat.data.InventoryContract.InventoryEntry;
import com.solretra.android.buycookeat.data.InventoryContract.WordEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules of the data layer that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class InventoryProviderTest {

    @Test
    public void aRowUriReachesOnlyThatRowAndATableUriTakesTheSelection() {
        ContentResolver resolver = context().getContentResolver();
        long milk = insertItem("Milk", 1, 0, "none");
        insertItem("Eggs", 1, 0, "none");
        Uri milkUri = ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, milk);
        ContentValues values = new ContentValues();
        values.put("need", 1);
        assertEquals(1, resolver.update(milkUri, values, null, null));
        // Only Milk changed. Both rows were inserted without a cleanname and read back null there.
        assertEquals(Arrays.asList("Milk|null|1|1|none", "Eggs|null|1|0|none"), items(null));
        Cursor one = resolver.query(milkUri, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();

        // The screens put GROUP BY in their selections.
        insertItem("Eggs", 0, 1, "none");
        Cursor grouped = resolver.query(InventoryEntry.CONTENT_URI, new String[]{"_id", "name"},
                "(have = ? ) GROUP BY (name) ", new String[]{"1"}, "name");
        assertEquals(2, grouped.getCount());
        grouped.close();

        assertEquals(1, resolver.delete(milkUri, null, null));
        // Both Eggs rows match the name, so 2 rows are deleted.
        assertEquals(2, resolver.delete(InventoryEntry.CONTENT_URI, "name = ?", new String[]{"Eggs"}));
        assertEquals(0, items(null).size());
    }

    @Test
    public void aReservedWordIsStoredOnce() {
        // The second "cups" is dropped by the column's UNIQUE ON CONFLICT IGNORE.
        insertWords("cups", "cups");
        ContentValues values = new ContentValues();
        values.put("word", "cups");
        // An ignored insert comes back from the provider as null instead of a row URI.
        assertNull(context().getContentResolver().insert(WordEntry.CONTENT_URI, values));
        assertEquals(Arrays.asList("cups"), words());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownUriIsRefused() {
        context().getContentResolver().query(Uri.withAppendedPath(InventoryContract.BASE_CONTENT_URI, "other"),
                null, null, null, null);
    }
}
