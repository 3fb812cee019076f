/*
 * Reads the reserved word table through the content resolver and shows each word as an item of an
 * alert dialog, or a message when the table has no rows. OK is its only button, and neither it nor
 * the items have a listener.
 */
package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.solretra.android.buycookeat.data.InventoryContract.WordEntry;

import java.util.ArrayList;

/**
 * Lists the words of the reserved word table, which the add item dialog fills.
 */
public class ReservedWordsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> words = new ArrayList<>();
        // The query runs on the calling thread when the dialog is built. The "word" sort order
        // gives the list in SQLite text order.
        Cursor cursor = getContext().getContentResolver().query(WordEntry.CONTENT_URI, null, null, null, "word");
        while (cursor.moveToNext()) {
            words.add(cursor.getString(cursor.getColumnIndex("word")));
        }
        cursor.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle(R.string.reserved_words)
                .setPositiveButton(android.R.string.ok, null);
        if (words.isEmpty()) {
            builder.setMessage(R.string.no_reserved_words);
        } else {
            builder.setItems(words.toArray(new String[words.size()]), null);
        }
        return builder.create();
    }
}
