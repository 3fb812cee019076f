/*
 * Offers a sort field and a recipe filter in two spinners, pre-selected from the "MyPrefs"
 * preferences. OK saves both choices under sortInvKey and filterRecKey. Every dismissal, whether
 * after OK or cancel, sends the spinners' current values to the target fragment through
 * sendResult. The dialog must be shown with a target fragment set, because sendResult calls it
 * directly.
 */
package com.solretra.android.buycookeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryDbHelper;

import java.util.ArrayList;

public class FilterItemDialog extends DialogFragment {

    private Spinner spinnerSort;
    private Spinner spinnerRecipe;
    public static final int REQUEST_CODE = 0;
    /**
     * Extra keys of the result intent built in sendResult.
     */
    public static final String SORT_BUNDLE_KEY = "sortSelect";
    public static final String RECIPE_BUNDLE_KEY = "recipeSelect";
    private String selectedSort;
    private String selectedRecipe;
    Context ctx;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ctx = getActivity();
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_item_filter, null, false);
        spinnerSort = (Spinner) rootView.findViewById(R.id.spinner1);
        spinnerRecipe  = (Spinner) rootView.findViewById(R.id.lv_recipes);

        //get all fields and create adapters using your arraylist and the layout
        // The first recipe entry is the no-filter option. Its text equals the filterRecKey default
        // below, so an unset preference selects it.
        ArrayList<String> my_recipes = getAllRecipes();
        // The sort labels are static text. A stored sortInvKey only restores its selection while
        // its text still appears in this list.
        ArrayList<String> my_dbFields = getAllFields();

        //set the dropdown sort spinner
        ArrayAdapter my_Adapter = new ArrayAdapter(getContext(), R.layout.spinner_row, my_dbFields);
        spinnerSort.setAdapter(my_Adapter);

        //set the dropdown filter spinner
        ArrayAdapter my_AdapterListView = new ArrayAdapter(getContext(), R.layout.spinner_row, my_recipes);
        spinnerRecipe.setAdapter(my_AdapterListView);

        sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The defaults equal the first entry of each list, so with nothing saved both spinners
        // resolve to the same text as position 0.
        String getSortValue = sharedPreferences.getString("sortInvKey", "Item Name");
        String getFilterValue = sharedPreferences.getString("filterRecKey", "All recipes (No filter)");

        spinnerSort.setSelection(MyPreferencesFragment.getIndex(spinnerSort, getSortValue));
        spinnerRecipe.setSelection(MyPreferencesFragment.getIndex(spinnerRecipe, getFilterValue));

        // Add action buttons
        return new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle("Filter and Sort")
                .setView(rootView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only OK persists the choices. Cancel leaves the preferences unchanged,
                        // though onDismiss still reports the spinners.
                        selectedSort = spinnerSort.getSelectedItem().toString();
                        selectedRecipe = spinnerRecipe.getSelectedItem().toString();
                        editor = sharedPreferences.edit();
                        //put values into sharedpreferences
                        editor.putString("sortInvKey", selectedSort);
                        editor.putString("filterRecKey", selectedRecipe);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        editor.apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public ArrayList<String> getAllRecipes(){
        ArrayList<String> my_recipes = new ArrayList<String>();
        try {
            // DISTINCT gives each recipe value once, however many items share it.
            String selectQuery = "SELECT DISTINCT recipe FROM inventory";
            InventoryDbHelper mDbHelper = new InventoryDbHelper(getContext()); // retrieve a reference to your SQLiteOpenHelper class
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Added after the query runs, so an exception from opening the database or querying
            // leaves the list empty apart from what was already added.
            my_recipes.add("All recipes (No filter)");//add the item
            if (cursor.moveToFirst()) {
                do {
                    my_recipes.add(cursor.getString(0));//add the item
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        return my_recipes;
    }

    /**
     * Static and independent of the database. Its labels are both shown in the spinner and stored
     * as the sort preference value.
     */
    public static ArrayList<String> getAllFields(){
        ArrayList<String> myTableFields = new ArrayList<String>();
        myTableFields.add("Item Name");
        myTableFields.add("Item Name (Clean)");
        myTableFields.add("In your Kitchen?");
        myTableFields.add("In your Shopping List?");
        myTableFields.add("Recipe");
        return myTableFields;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs before super on every dismissal, so the target receives RESULT_CANCELED even when
        // OK was pressed. The receiver must rely on the extras, not the result code.
        sendResult(Activity.RESULT_CANCELED);
        super.onDismiss(dialog);
    }

    private void sendResult(int resultCode) {
        // Read straight from the spinners, so the target gets what is displayed even when the
        // choice was not saved.
        selectedRecipe = spinnerRecipe.getSelectedItem().toString();

        selectedSort = spinnerSort.getSelectedItem().toString();

        Intent intent = new Intent();
        Log.v("BuyCookEat", "reaches send result" + selectedRecipe);
        intent.putExtra(RECIPE_BUNDLE_KEY, selectedRecipe);
        intent.putExtra(SORT_BUNDLE_KEY, selectedSort);
        // Calls the target fragment's onActivityResult directly with the request code given at
        // setTargetFragment. Without a target, getTargetFragment returns null.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
}
