/*
 * Shows inventory rows from the content provider in a list, narrowed by the menu item the activity
 * reports as selected (kitchen rows need have = 1, shopping-list rows need need = 1, anything else
 * shows all rows), by text typed into the name field, and by a recipe chosen in the filter dialog,
 * then ordered by a sort label stored in shared preferences. When the view is built,
 * updateCleanName first rewrites the cleanname column of every inventory row, and only then is
 * loader 0 started. Typing and filter-dialog results restart that loader, which rebuilds the whole
 * query in onCreateLoader and hands the new cursor to the adapter. Tapping a row opens
 * AddItemDialog for that row, and the options menu opens the add or filter dialogs.
 */
package com.solretra.android.buycookeat;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;

import java.util.ArrayList;

public class InventoryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Title text taken from the activity in onCreateView; it is also set as the action bar title
     * and passed to the adapter.
     */
    private String mMenuItemSelected;
    InventoryCursorAdapter mInventoryAdapter;
    View view;
    private EditText mNameEditText;
    /**
     * Typed name filter; an empty string or null both mean no name filter, since every use checks
     * for both.
     */
    private String mCurFilter = "";
    /**
     * Starts as the no-filter label; onCreateLoader compares with equalsIgnoreCase against "All
     * recipes (No filter)", so this default takes the unfiltered branch despite the different
     * capital F.
     */
    private String selectedRecipe = "All recipes (No Filter)";
    /**
     * Overwritten from preferences each time onCreateLoader runs, so this initial value is never
     * used to build a query.
     */
    private String selectedSort = "Item Name";
    /**
     * Same value as mMenuItemSelected; onCreateLoader compares it with the kitchen and
     * shopping-list strings to pick the have or need condition.
     */
    String toolbarTitle="";

    private Uri itemUri;
    private Toast toast;

    private Switch mNeedSwitch;
    private Switch mHaveSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout without attaching it, because the fragment manager attaches the
        // returned view itself.
        view = inflater.inflate(R.layout.inventory_fragment, container, false);

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        mMenuItemSelected = activity.getMenuItemSelected();
        activity.getSupportActionBar().setTitle(mMenuItemSelected);

        mNameEditText = (EditText) view.findViewById(R.id.nameEditText);

        final ListView inventoryListView = (ListView) view.findViewById(R.id.list_view_inventory);

        // Runs synchronously before the loader starts, so the first query already sees the
        // rewritten cleanname values.
        updateCleanName();

        // Drops focus from whichever view in the activity holds it; the name field is set
        // focusable only when some view had focus.
        if (getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();

            mNameEditText.setFocusable(true);
        }
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Empty text becomes null rather than "", which the null-and-empty checks in
                // onCreateLoader treat the same as no filter.
                mCurFilter = !TextUtils.isEmpty(charSequence) ? charSequence.toString() : null;
                // Restarting discards the current loader and calls onCreateLoader again, so each
                // keystroke issues a new query with the new text.
                getLoaderManager().restartLoader(0, null, InventoryFragment.this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps one in. It
        // gets the recipe value current at this moment, while later recipe changes only alter the
        // query.
        mInventoryAdapter = new InventoryCursorAdapter(getActivity(), null, mMenuItemSelected, selectedRecipe);
        inventoryListView.setAdapter(mInventoryAdapter);

        inventoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                         AddItemDialog dialog = new AddItemDialog();
                                                         // Pass the clicked item's id to the dialog.
                                                         Bundle args = new Bundle();
                                                         // The id given to onItemClick is the list row id,
                                                         // handed to the dialog under the key INVENTORYID.
                                                         args.putLong("INVENTORYID", id);
                                                         dialog.setArguments(args);
                                                         dialog.show(getFragmentManager(), "AddItemDialog");
                                                     }
                                                 }
        );


        // Remember the selected menu item to pick the query filter
        toolbarTitle = activity.getMenuItemSelected();
        // toolbarTitle must be set before this call, because initLoader may call onCreateLoader
        // right away and that method reads it.
        getLoaderManager().initLoader(0, null, this);


        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The _id column is included in the projection; a cursor adapter needs it to supply row
        // ids.
        String[] projection = {"_id",
                "name",
                "cleanname",
                "have",
                "need",
                "recipe",
        };

        Uri baseUri = InventoryContract.InventoryEntry.CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;


        // Reads the sort label from preferences each time, so a changed preference takes effect on
        // the next restart of the loader.
        selectedSort = getPrefSelectedSort();
        String sortByClause;
        // Maps the sort label to an ORDER BY column. Any label not listed, including "Item Name
        // (Clean)", falls through to cleanname; for example "Recipe" gives "recipe" and an unknown
        // "Price" gives "cleanname".
        if(selectedSort.equals("In your Kitchen?")){
            sortByClause = "have";
        } else if (selectedSort.equals("In your Shopping List?")){
            sortByClause = "need";
        } else if (selectedSort.equals("Recipe")){
            sortByClause = "recipe";
        }else if (selectedSort.equals("Item Name")){
            sortByClause = "name";
        } else {

            sortByClause = "cleanname";
        }
        Log.v("kitchenlog", sortByClause);

        // The clean-name sort adds GROUP BY (cleanname) to the selection text, so one row per
        // clean name is asked for. The other sort labels use the plain conditions in the else-if
        // branches below.
        if (selectedSort.equals("Item Name (Clean)")) {
            if (selectedRecipe != null && !selectedRecipe.isEmpty()) {

                if (selectedRecipe.equalsIgnoreCase("All recipes (No filter)")) {
                    if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                        if (mCurFilter != null && !mCurFilter.isEmpty()) {
                            // The typed text is wrapped in % on both sides, so typing "egg"
                            // matches any name containing egg, such as "Eggs" or "Veggie stock",
                            // under SQL LIKE.
                            selection = "(name LIKE ? ) AND (have = ? ) GROUP BY (cleanname) ";
                            selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};

                        } else {
                            selection = "(have = ? ) GROUP BY (cleanname) ";
                            selectionArgs = new String[]{Integer.toString(1)};
                        }

                    } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                        if (mCurFilter != null && !mCurFilter.isEmpty()) {
                            selection = "(name LIKE ? ) AND (need = ? ) GROUP BY (cleanname) ";
                            selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};

                        } else {

                            selection = "(need = ? ) GROUP BY (cleanname) ";
                            selectionArgs = new String[]{Integer.toString(1)};
                        }
                    } else {
                        // With no typed text, every inventory row is grouped.
                        if (!TextUtils.isEmpty(mCurFilter)) {
                            selection = "(name LIKE ? ) GROUP BY (cleanname) ";
                            selectionArgs = new String[]{"%" + mCurFilter + "%"};
                        } else {
                            // "1" is an always-true condition, so the selection still has a WHERE
                            // term before the GROUP BY when no text has been typed.
                            selection = "1 GROUP BY (cleanname) ";
                        }
                    }
                } else {


                    // A specific recipe is chosen here, so these selections match recipe = ?
                    // exactly and do not add the GROUP BY used in the no-filter branch.
                    if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                        if (mCurFilter != null && !mCurFilter.isEmpty()) {
                            selection = "recipe = ? AND name LIKE ? AND have = ?";
                            selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%", Integer.toString(1)};

                        } else {

                            selection = "recipe = ? AND have = ?";
                            selectionArgs = new String[]{selectedRecipe, Integer.toString(1)};
                        }
                    } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                        if (mCurFilter != null && !mCurFilter.isEmpty()) {
                            selection = "recipe = ? AND name LIKE ? AND need = ?";
                            selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%", Integer.toString(1)};
                        } else {

                            selection = "recipe = ? AND need = ?";
                            selectionArgs = new String[]{selectedRecipe, Integer.toString(1)};

                        }

                    } else {
                        if (!TextUtils.isEmpty(mCurFilter)) {
                            selection = "recipe = ? AND name LIKE ?";
                            selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%"};
                        } else {
                            selection = "recipe = ? ";
                            selectionArgs = new String[]{selectedRecipe};
                        }
                    }

                }
            } else {
                // A null or empty recipe gets the same grouped kitchen and shopping-list
                // conditions as the no-filter label.
                if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {
                        selection = "(name LIKE ? ) AND (have = ? ) GROUP BY (cleanname) ";
                        selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};
                    } else {

                        selection = "(have = ? ) GROUP BY (cleanname) ";
                        selectionArgs = new String[]{Integer.toString(1)};
                    }

                } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {

                        selection = "(name LIKE ? ) AND (need = ? ) "
                                + " GROUP BY (cleanname) ";
                        selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};
                    } else {


                        selection = "(need = ? ) GROUP BY (cleanname) ";
                        selectionArgs = new String[]{Integer.toString(1)};

                    }
                } else {
                    if (!TextUtils.isEmpty(mCurFilter)) {
                        selection = "(name LIKE ? ) GROUP BY (cleanname) ";
                        selectionArgs = new String[]{"%" + mCurFilter + "%"};
                    }
                }

            }
        }
        else if (selectedRecipe != null && !selectedRecipe.isEmpty()) {
            // The unsorted-by-clean-name case with no recipe filter: only the have or need flag
            // and the typed text limit the rows.
            if (selectedRecipe.equalsIgnoreCase("All recipes (No filter)")) {

                if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {
                        selection = "name LIKE ? AND have = ?";
                        selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};

                    } else {

                        selection = "have = ?";
                        selectionArgs = new String[]{Integer.toString(1)};
                    }
                } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {
                        selection = "name LIKE ? AND need = ?";
                        selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};
                    } else {

                        selection = "need = ?";
                        selectionArgs = new String[]{Integer.toString(1)};

                    }

                } else {
                    // With no typed text and neither kitchen nor shopping list selected, selection
                    // and selectionArgs stay null and every inventory row is queried.
                    if (!TextUtils.isEmpty(mCurFilter)) {
                        selection = "name LIKE ?";
                        selectionArgs = new String[]{"%" + mCurFilter + "%"};
                    }
                }
            } else {


                // The recipe name goes in as a bound argument, so it is compared as a value and
                // never spliced into the SQL.
                if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {
                        selection = "recipe = ? AND name LIKE ? AND have = ?";
                        selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%", Integer.toString(1)};

                    } else {

                        selection = "recipe = ? AND have = ?";
                        selectionArgs = new String[]{selectedRecipe, Integer.toString(1)};
                    }
                } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                    if (mCurFilter != null && !mCurFilter.isEmpty()) {
                        selection = "recipe = ? AND name LIKE ? AND need = ?";
                        selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%", Integer.toString(1)};
                    } else {

                        selection = "recipe = ? AND need = ?";
                        selectionArgs = new String[]{selectedRecipe, Integer.toString(1)};

                    }

                } else {
                    if (!TextUtils.isEmpty(mCurFilter)) {
                        selection = "recipe = ? AND name LIKE ?";
                        selectionArgs = new String[]{selectedRecipe, "%" + mCurFilter + "%"};
                    } else {
                        selection = "recipe = ? ";
                        selectionArgs = new String[]{selectedRecipe};
                    }
                }

            }
        } else {
            // Reached only when selectedRecipe is null or empty, for example after a filter result
            // that carried no "recipeSelect" extra.
            if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                if (mCurFilter != null && !mCurFilter.isEmpty()) {
                    selection = "name LIKE ? AND have = ?";
                    selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};

                } else {

                    selection = "have = ?";
                    selectionArgs = new String[]{Integer.toString(1)};
                }
            } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                if (mCurFilter != null && !mCurFilter.isEmpty()) {
                    selection = "name LIKE ? AND need = ?";
                    selectionArgs = new String[]{"%" + mCurFilter + "%", Integer.toString(1)};
                } else {

                    selection = "need = ?";
                    selectionArgs = new String[]{Integer.toString(1)};

                }

            } else {
                if (!TextUtils.isEmpty(mCurFilter)) {
                    selection = "name LIKE ?";
                    selectionArgs = new String[]{"%" + mCurFilter + "%"};
                }
            }
        }

        Log.v("kitchenlog", selection + selectionArgs);

        // The selection and its arguments must stay paired: each ? above has exactly one entry in
        // selectionArgs, in the same order.
        return new CursorLoader(getActivity(),
                baseUri, projection, selection, selectionArgs, sortByClause);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands over the new cursor without closing the old one; the loader manages the
        // cursor it produced.
        mInventoryAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor so the list stops reading a cursor the loader is about to
        // release.
        mInventoryAdapter.swapCursor(null);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
        //inflate
        inflater.inflate(R.menu.inventoryfragment_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //hide save preference menu
        menu.findItem(R.id.save_preference).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        //handle item selection
        boolean returner;
        // Returns true for the two handled items so the event stops here; other ids go to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.add_item:
                AddItemDialog dialog = new AddItemDialog();

                // Show the dialog.
                dialog.show(getFragmentManager(), "AddItemDialog");
                returner = true;
                break;
            case R.id.filter_item:
                FilterItemDialog filterDialog = new FilterItemDialog();
                // Setting this fragment as the target is what routes the dialog's result back
                // into onActivityResult.
                filterDialog.setTargetFragment(this, FilterItemDialog.REQUEST_CODE);
                filterDialog.show(getFragmentManager(), "fragment_edit_name");
                returner = true;
                break;
            default:
                returner = super.onOptionsItemSelected(item);
        }
        return returner;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the filter dialog's request code is handled; other request codes are ignored.
        switch (requestCode) {
            // The filter dialog's request code; the chosen recipe arrives in the "recipeSelect"
            // extra.
            case FilterItemDialog.REQUEST_CODE:
                // data is used without a null check, so a null result intent throws here.
                String resultFilter = data.getStringExtra("recipeSelect");
                selectedRecipe = resultFilter;
                Log.v("kitchenlog", selectedRecipe+"onactivityresult");
                Toast.makeText(getActivity(), selectedRecipe, Toast.LENGTH_SHORT).show();
                // The query is rebuilt with the new selectedRecipe; onCreateLoader reads the field
                // directly.
                getLoaderManager().restartLoader(0, null, this);
                break;

        }
    }


    /**
     * Recomputes cleanname for every inventory row: lowercases the name, strips dots, then all
     * punctuation and digits, removes each word listed in the word table as a whole word, and
     * collapses spaces. With "large" in the word table, "Eggs, large 12." becomes "eggs, large 12"
     * then "eggs large " then "eggs  " and finally "eggs". Both queries and the updates run on the
     * calling thread, one update per row.
     */
    public void updateCleanName() {

        Cursor cur = getContext().getContentResolver().query(InventoryContract.InventoryEntry.CONTENT_URI, null, null, null, null);
        Cursor curResWords = getContext().getContentResolver().query(InventoryContract.WordEntry.CONTENT_URI, null, null, null, null);
        ArrayList<String> arrResWords = new ArrayList<String>();

        // Copies every value of the "word" column into a list before the inventory loop, so each
        // row is checked against the same set of words.
        curResWords.moveToFirst();
        while (!curResWords.isAfterLast()) {
            arrResWords.add(curResWords.getString(curResWords.getColumnIndex("word")));

            curResWords.moveToNext();
        }

        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    long idCur = cur.getLong(cur.getColumnIndex("_id"));
                    String itemName = cur.getString(cur.getColumnIndex("name"));
                    itemName = itemName.toLowerCase().trim().replaceAll("\\.", "");
                    String cleanName2 = itemName.toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");
                    for (int j = 0; j < arrResWords.size(); j++) {
                        // The \b markers make only whole words match, so removing "large" leaves
                        // "larger" untouched; the word is lowercased to match the already
                        // lowercased name.
                        cleanName2 = cleanName2.replaceAll("\\b" + arrResWords.get(j).toLowerCase() + "\\b", "");

                    }
                    // Removing words leaves double and trailing spaces, which this trim and the "
                    // +" replacement reduce to single spaces.
                    itemName = cleanName2.trim().replaceAll(" +", " ");
                    ContentValues values = new ContentValues(1);
                    values.put("cleanname", itemName);

                    // Updates only this row by appending its _id to the content URI, with no extra
                    // selection.
                    getContext().getContentResolver().update(ContentUris.withAppendedId(InventoryContract.InventoryEntry.CONTENT_URI, idCur), values, null, null);


                } while (cur.moveToNext());
            }
            // Only the inventory cursor is null-checked; the word cursor is used and closed
            // without one.
            cur.close();
        }
        curResWords.close();
    }

    private String getPrefSelectedSort() {
        String selectedSort;
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Falls back to "Item Name" when the "sortInvKey" preference is unset, giving the same
        // name order as the field's initial value.
        selectedSort = prefs.getString("sortInvKey", "Item Name");

        return selectedSort;
    }

}
