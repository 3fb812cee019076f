/*
 * Shows and saves the app's preferences, kept in the "MyPrefs" SharedPreferences file.
 * onCreateView inflates the layout and fills the spinners: sort fields come from FilterItemDialog
 * and recipe names from the inventory table. It then reads the stored values and sets the
 * checkboxes and spinner selections to match. Tapping the save menu item copies the current widget
 * states back into the file. MainActivity reads the same file: it checks "shopTipsKey" to decide
 * whether to show tips, and resets "filterRecKey" to the no-filter label whenever a drawer item is
 * chosen.
 */
package com.solretra.android.buycookeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryDbHelper;

import java.util.ArrayList;
import java.util.List;

public class MyPreferencesFragment extends Fragment {

    View view;
    CheckBox chkAutoShoppingList;
    CheckBox chkAutoKitchenList;
    CheckBox chkShowTips;
    Spinner spnSortInv;
    /**
     * The widget fields are assigned in onCreateView, and onOptionsItemSelected reads them later,
     * so saving works only after the view has been built.
     */
    Spinner spnFilterRec;

    /**
     * The file name and keys below must match the strings MainActivity uses for the same file, or
     * the two classes would read and write different entries.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String AutoShoppingList = "autoShoppingKey";
    public static final String AutoKitchenList = "autoKitchenKey";
    public static final String SortInv = "sortInvKey";
    public static final String FilterRec = "filterRecKey";
    public static final String ShowTips = "shopTipsKey";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * These hold the values loaded in onCreateView and are overwritten with the widget states when
     * the user saves.
     */
    boolean shop;
    boolean kitch;
    boolean tips;
    String sort;
    String filtRec;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the save item
        // would not appear in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.preference, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // Set action bar title
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The fragment overwrites the activity's toolbar title with its own fixed text.
        actionBar.setTitle("Preferences");

        chkAutoShoppingList = (CheckBox) view.findViewById(R.id.checkbox_auto_shopping);
        chkAutoKitchenList = (CheckBox) view.findViewById(R.id.checkbox_auto_kitchen);
        chkShowTips = (CheckBox) view.findViewById(R.id.checkbox_show_tips);
        spnSortInv = (Spinner) view.findViewById(R.id.spn_sort_inv);
        spnFilterRec = (Spinner) view.findViewById(R.id.spn_filter_recipes);

        /*******Populate The Spinners*******/
        // Sort choices come from FilterItemDialog.getAllFields.
        List<String> my_dbFields = FilterItemDialog.getAllFields();
        ArrayAdapter<String> my_Adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, my_dbFields);
        spnSortInv.setAdapter(my_Adapter);

        // Index 0 of this list is always the no-filter label, followed by the distinct recipe
        // names.
        List<String> my_recipes = getAllRecipes();
        ArrayAdapter<String> my_RecipeAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, my_recipes);
        spnFilterRec.setAdapter(my_RecipeAdapter);

        // Set the show reserved words text view clickable and show dialog if clicked
        TextView tv_openReservedWordsList = (TextView) view.findViewById(R.id.tv_show_reserved_words);
        tv_openReservedWordsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instantiate the ReservedWordsDialog class and open the dialog.
                ReservedWordsDialog shoppingDialog = new ReservedWordsDialog();
                shoppingDialog.show(getFragmentManager(), "ReservedWordsDialog");
            }
        });

        // get shared preference values
        sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        shop = sharedPreferences.getBoolean(AutoShoppingList, false);
        kitch = sharedPreferences.getBoolean(AutoKitchenList, false);
        // These defaults apply while a key is still absent: sorting by "Item Name", no recipe
        // filter, and tips shown, the same default MainActivity uses.
        sort = sharedPreferences.getString(SortInv, "Item Name");
        filtRec = sharedPreferences.getString(FilterRec, "All recipes (No filter)");
        tips = sharedPreferences.getBoolean(ShowTips, true);

        // Check respective checkboxes based on saved booleans from sharedpreferences file
        if (shop) {
            chkAutoShoppingList.setChecked(true);
        } else {
            chkAutoShoppingList.setChecked(false);
        }
        if (kitch) {
            chkAutoKitchenList.setChecked(true);
        } else {
            chkAutoKitchenList.setChecked(false);
        }
        if (tips) {
            chkShowTips.setChecked(true);
        } else {
            chkShowTips.setChecked(false);
        }

        // getIndex falls back to position 0 when no entry matches, so a stale value selects the
        // first sort field or the no-filter entry.
        spnSortInv.setSelection(getIndex(spnSortInv, sort));
        spnFilterRec.setSelection(getIndex(spnFilterRec, filtRec));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preference_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case (R.id.save_preference):
                // Retrieve checkbox and spinner choices
                shop = chkAutoShoppingList.isChecked();
                kitch = chkAutoKitchenList.isChecked();
                tips = chkShowTips.isChecked();
                // The selected item's text is stored rather than its position, so the saved value
                // still matches after the recipe list changes order.
                sort = spnSortInv.getSelectedItem().toString();
                filtRec = spnFilterRec.getSelectedItem().toString();

                // Get the editor and put the choices into preference
                editor = sharedPreferences.edit();
                editor.putBoolean(AutoShoppingList, shop);
                editor.putBoolean(AutoKitchenList, kitch);
                editor.putBoolean(ShowTips, tips);
                editor.putString(SortInv, sort);
                editor.putString(FilterRec, filtRec);
                // apply writes to memory at once and to disk in the background, so MainActivity
                // and the other fragments see the new values right away.
                editor.apply();

                Snackbar.make(view, getString(R.string.preferences_saved), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // Function to check spinner index for previously saved user item
    public static int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            // Convert each string into String and then compare
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public ArrayList<String> getAllRecipes() {
        // Send SQLite query to get a list of all recipes in user's saved list
        ArrayList<String> my_recipes = new ArrayList<String>();
        String selectQuery;
        Cursor cursor;
        try {
            // DISTINCT makes each recipe name appear only once, no matter how many inventory rows
            // share it.
            selectQuery = "SELECT DISTINCT recipe FROM inventory";
            InventoryDbHelper mDbHelper = new InventoryDbHelper(getContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // The placeholder is added only after the query succeeds, so if opening the database
            // or running the query fails, the list comes back empty.
            my_recipes.add("All recipes (No filter)");
            if (cursor.moveToFirst()) {
                do {
                    my_recipes.add(cursor.getString(0));
                }
                // Move to next row
                while (cursor.moveToNext());
            }
            // The cursor and database are closed only on success; if the query fails, only the
            // toast runs.
            cursor.close();
            db.close();
        } catch (Exception e) {
            // TODO (low) handle exceptions appropriately
            Toast toast = Toast.makeText(getContext(), "Error encountered.", Toast.LENGTH_LONG);
            toast.show();
        }
        return my_recipes;
    }
}
