/*
 * Shows a dialog that lists a recipe's ingredient strings as checkable rows and, on OK, adds the
 * checked ones to the inventory table as shopping-list rows. The recipe label and ingredient array
 * come from the fragment arguments, and the list view is backed by a copy of that array, so
 * checked positions index straight into it. For each checked ingredient, updateCleanName derives a
 * normalized name by stripping dots, numerals, punctuation and words from the reserved-word table.
 * checkIfItemIsInInventory then looks that name up, and a row with need set to 1 is inserted only
 * when no row with it is in stock or already needed. A cursor loader over the inventory table also
 * fills a separate cursor adapter through the loader callbacks.
 */
package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentAddIngredientNeed extends DialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public final static int REQUEST_CODE = 2;
    /**
     * Extra key under which sendResult puts the selected ingredient list.
     */
    public final static String LISTVIEW_BUNDLE_KEY = "ingredientNeed";
    /**
     * Filled from the checked rows when OK is pressed and appended to, not cleared, within one
     * dialog instance.
     */
    List<String> selectedIngredients;
    List<String> selectedInventory;
    /**
     * Starts with no cursor; onLoadFinished and onLoaderReset swap its data in and out.
     */
    InventoryCursorAdapterAddIngredient mInventoryCursorAdapterAddIngredient;
    ListView ingredientListView, inventoryListView;
    Button dismiss, select;
    CheckBox selectAllCheckbox;
    private String mRecipeLabel;
    private String[] mRecipeIngredients;
    /**
     * When non-empty, onCreateLoader restricts the inventory query to names containing this text.
     */
    private String mCurFilter;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context ctx = getActivity();
        LayoutInflater li = getActivity().getLayoutInflater();
        View rootView = li.inflate(R.layout.fragment_add_ingredient_need, null, false);

        //Gets the recipe ingredients and label from the arguments
        Bundle mArgs = getArguments();
        // Both keys are optional in the check, but the ingredient list below is built from
        // RECIPEINGREDIENTS.
        if ((mArgs != null) && (mArgs.containsKey("RECIPEINGREDIENTS"))) {
            mRecipeIngredients = mArgs.getStringArray("RECIPEINGREDIENTS");
            Log.v("robin", Arrays.toString(mRecipeIngredients));
        }
        if ((mArgs != null) && (mArgs.containsKey("RECIPELABEL"))) {
            mRecipeLabel = mArgs.getString("RECIPELABEL");
            Log.v("robin", mRecipeLabel);
        }

        selectedIngredients = new ArrayList<>();
        selectedInventory = new ArrayList<>();
        ingredientListView = (ListView) rootView.findViewById(R.id.listview_ingredients_choose_need);
        final ArrayList<String> mIngredientList = new ArrayList<>();
        // Arrays.asList needs a non-null array, so callers must supply RECIPEINGREDIENTS in the
        // arguments.
        mIngredientList.addAll(Arrays.asList(mRecipeIngredients));
        ArrayAdapter<String> mIngredientAdapter;

        mIngredientAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_list_item_multiple_choice_edited, mIngredientList);

        mInventoryCursorAdapterAddIngredient = new InventoryCursorAdapterAddIngredient(getContext(), null);
        ingredientListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ingredientListView.setAdapter(mIngredientAdapter);

        selectAllCheckbox = (CheckBox) rootView.findViewById(R.id.checkbox_select_all);
        selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks or clears every row to match the box; tapping single rows does not change
                // the box.
                if (selectAllCheckbox.isChecked()) {
                    for (int i = 0; i < ingredientListView.getCount(); i++) {
                        ingredientListView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < ingredientListView.getCount(); i++) {
                        ingredientListView.setItemChecked(i, false);
                    }
                }
            }
        });

        // Loader id 0 with no arguments; this fragment receives the callbacks, and results arrive
        // in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        return new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle("Add to shopping list")
                .setView(rootView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ArrayList<Integer> checkedIDs = new ArrayList<>();
                        // The array can hold entries for rows that were checked and then
                        // unchecked, stored as false, so only true values count.
                        SparseBooleanArray checkedItems = ingredientListView.getCheckedItemPositions();
                        for (int i = 0; i < checkedItems.size(); i++) {
                            boolean isChecked = checkedItems.valueAt(i);
                            if (isChecked) {
                                int pos = checkedItems.keyAt(i);
                                // The key is a list position, which indexes mIngredientList
                                // because the adapter is backed by that same list.
                                String item = mIngredientList.get(pos);
                                checkedIDs.add(pos);
                                selectedIngredients.add(item);
                            }
                        }

                        // Each insert happens before the next name is checked, so two selections
                        // that clean to the same name add one row: "2 eggs" and "3 eggs" both
                        // become "eggs", the first is inserted with need 1, and the second then
                        // finds it.
                        for (int i = 0; i < selectedIngredients.size(); i++) {
                            String ingredientNeed = selectedIngredients.get(i);
                            ContentValues mContentValues = new ContentValues();
                            String cleanName = updateCleanName(ingredientNeed);
                            //first need to check if item is in inventory
                            //if item is already on list don't add

                            if (!checkIfItemIsInInventory(cleanName)) {
                                // The raw recipe text is kept as name, the normalized form as
                                // cleanname, and the recipe label records where the need came
                                // from.
                                mContentValues.put("name", ingredientNeed);
                                mContentValues.put("cleanname", cleanName);
                                mContentValues.put("need", 1);
                                mContentValues.put("recipe", mRecipeLabel);
                                getActivity().getContentResolver().insert(InventoryContract.InventoryEntry.CONTENT_URI, mContentValues);
                            }
                        }
                        Toast.makeText(getContext(), R.string.ingredients_added, Toast.LENGTH_SHORT).show();
                        // Closes the dialog after all inserts; the toast shows even when every
                        // ingredient was skipped.
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }


    /**
     * Wraps the list in an Intent under LISTVIEW_BUNDLE_KEY and calls the target fragment's
     * onActivityResult directly, so the caller must have set a target fragment.
     */
    private void sendResult(int resultCode, ArrayList<String> selectedIng) {
        Intent i = new Intent();
        Log.v("robin", "reaches send result" + selectedIng.toString());
        if (selectedIng == null) {
            dismiss();
        } else {
            i.putExtra(LISTVIEW_BUNDLE_KEY, selectedIng);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection;
        String selection;
        String[] selectionArgs = null;
        projection = new String[]{"_id",
                "name",
                "have",
                "need"};

        Uri baseUri = InventoryContract.InventoryEntry.CONTENT_URI;

        // A filter of "egg" becomes the LIKE argument "%egg%", matching any name containing it.
        if (!TextUtils.isEmpty(mCurFilter)) {
            selection = "name LIKE ?";
            selectionArgs = new String[]{"%" + mCurFilter + "%"};
        } else {
            selection = null;
            selectionArgs = null;
        }

        CursorLoader cursorLoader = null;
        // if no filter is entered display the entire shopping list
        if ((mCurFilter == null) || (mCurFilter.isEmpty())) {
            cursorLoader = new CursorLoader(
                    getContext(),
                    baseUri,
                    projection, null, null, null
            );
        } else {
            cursorLoader = new CursorLoader(
                    getContext(),
                    baseUri,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );
        }


        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes over the new cursor; the loader owns and closes the old one.
        mInventoryCursorAdapterAddIngredient.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mInventoryCursorAdapterAddIngredient.swapCursor(null);

    }

    //if its on the list or already in stock return true

    private boolean checkIfItemIsInInventory(String item) {

        String[] mscanResultProjection = {
                "_id"};

        // Stays false when the query returns no cursor or no rows.
        boolean isItemOnList = false;

        // Defines a string to contain the selection clause
        String mSelectionClause = "cleanname = ? AND (have = ? OR need = ? )";

        // define mSelectionArgs
        String[] mSelectionArgs;
        // The same "1" is matched against both flags, so a row counts when it is in stock or
        // already on the shopping list.
        String mHave = "1";
        String mNeed = "1";

        //populate mSelectionArgs with the arguments passed to the method
        mSelectionArgs = new String[]{item, mHave, mNeed};

        Uri mBaseUri = InventoryContract.InventoryEntry.CONTENT_URI;

        // Does a query against the table and returns a Cursor object
        Cursor cursorItems = getActivity().getContentResolver().query(
                mBaseUri,
                mscanResultProjection,
                mSelectionClause,
                mSelectionArgs,
                null
        );

        // One matching row is enough: a "flour" row with have 1 and need 0 makes this return true.
        if ((cursorItems != null) && (cursorItems.getCount() > 0)) {
            cursorItems.moveToFirst();
            //if cursor exist then that item exists in inventory no need to re-add
            isItemOnList = true;
            Log.d("Robin", "Row exists");


        } else {

            Log.d("Robin", "Row does not exist");
        }
        // Closed here on both paths, since the result is already held in isItemOnList.
        if (cursorItems != null) {
            cursorItems.close();
        }

        return isItemOnList;
    }

    private String updateCleanName(String name) {

        // Reads every row of the reserved-word table on each call, taking the "word" column.
        Cursor curResWords = this.getContext().getContentResolver().query(InventoryContract.WordEntry.CONTENT_URI, null, null, null, null);
        ArrayList<String> arrResWords = new ArrayList<>();
        curResWords.moveToFirst();
        while (!curResWords.isAfterLast()) {
            arrResWords.add(curResWords.getString(curResWords.getColumnIndex("word")));
            curResWords.moveToNext();
        }
        curResWords.close();
        String itemName = name;

        // Example: "2 Cups Flour." lowercases to "2 cups flour.", loses the dot, has numeric
        // symbols like ½ dropped by \p{No}, then digits and remaining punctuation, leaving " cups
        // flour".
        itemName = itemName.toLowerCase().trim().replaceAll("\\.", "").replaceAll("\\p{No}", "").toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");
        // remove reserved words
        for (int j = 0; j < arrResWords.size(); j++) {
            // Word boundaries remove only whole words: a reserved "oil" is removed from "olive
            // oil" but not from "boil".
            String textToFind = "\\b" + arrResWords.get(j).toLowerCase() + "\\b";
            itemName = itemName.replaceAll(textToFind, "");
        }
        // Removing words leaves gaps; with "cups" reserved, " cups flour" becomes "  flour" and
        // then "flour".
        itemName = itemName.trim().replaceAll(" +", " ");

        return itemName;

    }

}
