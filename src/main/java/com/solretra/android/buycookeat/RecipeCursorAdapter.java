/*
 * Binds rows from a database cursor to the same recipe row layout that RecipeAdapter uses. The
 * cursor must contain "label", "source" and "image" columns. CursorAdapter calls newView only when
 * it needs a fresh row. bindView runs for every row shown, new or recycled, with the cursor
 * already moved to that row.
 */
package com.solretra.android.buycookeat;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class RecipeCursorAdapter extends CursorAdapter {
    Context mContext;
    public RecipeCursorAdapter(Context context, Cursor c) {
        // Passing flag 0 means the adapter does not re-query the cursor or watch it for content
        // changes.
        super(context, c, 0);
        mContext = context;
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating against the parent without attaching it applies the list's layout parameters
        // to the row.
        return LayoutInflater.from(context).inflate(R.layout.recipe_item_layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // find views to use
        TextView name_textview = (TextView) view.findViewById(R.id.recipe_label_textview);
        TextView source_textview = (TextView) view.findViewById(R.id.recipe_source_textview);
        ImageView thumb_imageview = (ImageView) view.findViewById(R.id.recipe_thumbnail_imageview);

        // The column positions are looked up by name on every bind, so the query may return these
        // columns in any order.
        String name = cursor.getString(cursor.getColumnIndex("label"));
        String source = cursor.getString(cursor.getColumnIndex("source"));
        String thumburl = cursor.getString(cursor.getColumnIndex("image"));

        // Set the data in the views
        name_textview.setText(name);
        source_textview.setText(source);
        // Picasso runs an asynchronous load, using the context saved in the constructor, and sets
        // the thumbnail when the image arrives.
        Picasso.with(mContext).load(thumburl).into(thumb_imageview);
    }
}
