/*
 * Shows inventory rows as the item name plus one-letter markers, "H" when have is 1 and "N" when
 * need is 1; the cursor is only read, never written.
 */
package com.solretra.android.buycookeat;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class InventoryCursorAdapterAddIngredient extends CursorAdapter {

    public InventoryCursorAdapterAddIngredient(final Context context, final Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_inventory_add_ingredient, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView name_textview = (TextView) view.findViewById(R.id.name);
        TextView have_textview = (TextView) view.findViewById(R.id.have);
        TextView need_textview = (TextView) view.findViewById(R.id.need);

        String name = cursor.getString(cursor.getColumnIndex("name"));
        int have = cursor.getInt(cursor.getColumnIndex("have"));
        int need = cursor.getInt(cursor.getColumnIndex("need"));

        name_textview.setText(name);

        // Only exactly 1 sets a letter; any other value, e.g. 2, leaves it blank, and both
        // branches set the text so a recycled row never keeps an old letter.
        if (have == 1) {
            have_textview.setText("H");
        } else {
            have_textview.setText("");
        }

        if (need == 1) {
            need_textview.setText("N");
        } else {
            need_textview.setText("");
        }

    }

}
