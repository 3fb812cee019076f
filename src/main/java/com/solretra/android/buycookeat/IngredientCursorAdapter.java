package com.solretra.android.buycookeat;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Checkbox list of ingredient names. selectedStrings starts with the given list, checkbox changes
 * add or remove names, and each row shows whether its name is selected.
 */
public class IngredientCursorAdapter extends CursorAdapter {
    ArrayList<String> setIngredientChecked = new ArrayList<String>();
    ArrayList<String> selectedStrings = new ArrayList<String>();

    /**
     * setChecked may be null. Then no row starts checked.
     */
    public IngredientCursorAdapter(Context context, Cursor c, ArrayList<String> setChecked) {
        super(context,c,0);
        setIngredientChecked = setChecked;
        if (setChecked != null) {
            selectedStrings.addAll(setChecked);
        }
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ingredient_choose_item_layout, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        final TextView name_textview = (TextView) view.findViewById(R.id.list_item_ingredient_textview);
        CheckBox select_checkbox = (CheckBox) view.findViewById(R.id.checkbox_select_ingredient);
        // Extract properties from cursor
        final String name = cursor.getString(cursor.getColumnIndex("cleanname"));
        // Populate fields with extracted properties
        name_textview.setText(name);
        // The previous row's listener goes first, so setting the state below changes no selection.
        select_checkbox.setOnCheckedChangeListener(null);
        if (selectedStrings.contains(name)) {
            select_checkbox.setChecked(true);
        }
        else{
            select_checkbox.setChecked(false);
        }
        // A new listener is attached on every bind, so it reads the text of the row currently
        // shown in this view.
        select_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Drops duplicates before each change, which also loses the order of earlier
                // entries.
                Set<String> hs = new HashSet<String>();
                hs.addAll(selectedStrings);
                selectedStrings.clear();
                selectedStrings.addAll(hs);
                if (selectedStrings != null && !selectedStrings.isEmpty()) {
                    Log.v("devlog","value of selected strings" + selectedStrings.toString());
                }
                if (isChecked) {
                    selectedStrings.add(name_textview.getText().toString());
                }
                else {
                    // remove drops only one occurrence of the name.
                    selectedStrings.remove(name_textview.getText().toString());
                }
            }
        });
    }
    /**
     * Returns the live list, so later checkbox changes show up in it.
     */
    ArrayList<String> getSelectedString(){
        return selectedStrings;
    }
}
