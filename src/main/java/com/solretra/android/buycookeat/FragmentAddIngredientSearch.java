/*
 * Shows a dialog with two checkable lists read from the inventory table: in-stock names (have 1)
 * and shopping-list names (need 1, have 0), each grouped and sorted by cleanname. Row taps record
 * the checked text in one list per view. On OK the two are merged, duplicates are dropped and
 * reserved words are stripped, and both the merged and stripped lists go to the target fragment's
 * onActivityResult. Two loaders with fixed IDs feed the two cursor adapters, and the loader
 * callbacks choose the adapter by loader id. onDismiss runs on every close and hands off to
 * sendResult, which either sends the lists or dismisses.
 */
package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentAddIngredientSearch extends DialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Takes the same list object held in RecipeSearchFragment's static field when it is set.
     */
    ArrayList<String> listIngredientsSearched;
    /**
     * Text of the rows currently checked in the in-stock list, in tap order.
     */
    ArrayList<String> selectedIngredients = new ArrayList<>();
    /**
     * Text of the rows currently checked in the shopping-list view.
     */
    ArrayList<String> selectedIngredientsShopList = new ArrayList<>();
    /**
     * Merged, deduplicated selection built on OK; emptied again right after it is sent.
     */
    ArrayList<String> selectedIngredientsFinal = new ArrayList<>();
    /**
     * Cleaned form of the final list, same order, produced by getSelIngMinusResWords.
     */
    ArrayList<String> selIngMinusResWords;
    ListView ingredientListView, ingredientListViewShopList;
    SimpleCursorAdapter mIngredientAdapter, mIngredientAdapterShopList;
    public static final String LISTVIEW_BUNDLE_KEY = "ingredientSelect";
    public static final String LISTVIEW_BUNDLE_KEY2 = "ingredientSelectMinusResWords";
    /**
     * Sent as the result code, not the request code, to the target fragment.
     */
    public final static int REQUEST_CODE = 0;
    /**
     * Loader IDs that onCreateLoader, onLoadFinished and onLoaderReset switch on to pair each
     * query with its adapter.
     */
    private static final int LOADER_A_ID = 1;
    private static final int LOADER_B_ID = 2;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context ctx = getActivity();
        LayoutInflater li = getActivity().getLayoutInflater();
        View rootView = li.inflate(R.layout.fragment_add_ingredient_search, null, false);


        // Left null when the search fragment has no list yet.
        if (RecipeSearchFragment.arrayIngredientsCheck != null) {
            listIngredientsSearched = RecipeSearchFragment.arrayIngredientsCheck;
            Log.v("robin", listIngredientsSearched.toString() + " listingredientssearched");
        }

        ingredientListView = (ListView) rootView.findViewById(R.id.listview_ingredients_choose);
        ingredientListViewShopList = (ListView) rootView.findViewById(R.id.listview_ingredients_shoplist);
        // The argument is not read; each call returns a new adapter with no cursor until its
        // loader finishes.
        mIngredientAdapter = setupCursorAdapter(mIngredientAdapter);
        mIngredientAdapterShopList = setupCursorAdapter(mIngredientAdapterShopList);

        ingredientListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ingredientListView.setAdapter(mIngredientAdapter);
        // Each list shows its own empty view while its cursor has no rows.
        ingredientListView.setEmptyView(rootView.findViewById(R.id.empty1));


        ingredientListViewShopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ingredientListViewShopList.setAdapter(mIngredientAdapterShopList);
        ingredientListViewShopList.setEmptyView(rootView.findViewById(R.id.empty2));

        // Init loaders
        getLoaderManager().initLoader(LOADER_A_ID, null, this);
        // Both loaders share this fragment as callbacks and are told apart by id.
        getLoaderManager().initLoader(LOADER_B_ID, null, FragmentAddIngredientSearch.this);

        // Queries the word table here only to log it; OK queries it again.
        Log.v("robin reserved words", getReservedWords().toString());

        ingredientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The list toggles the row before calling this listener, so isChecked already
                // gives the new state.
                CheckedTextView myText = (CheckedTextView) view.findViewById(R.id.checkedTextView);
                String text =  myText.getText().toString();
                if (myText.isChecked()) {
                    Log.v("robin", text  + " ischecked");
                    // Selection is tracked by displayed text, not position, so it survives cursor
                    // swaps that reorder rows.
                    selectedIngredients.add(text);
                } else {
                    Log.v("robin", text  + " is not checked");
                    // Removal is by text and takes only the first match. The same name can sit in
                    // both lists; the set built at OK collapses it.
                    selectedIngredients.remove(text);
                }
                Log.v("robin", selectedIngredients.toString() + " selected ingredients");
            }
        });



        // Checks here go into selectedIngredientsShopList, which OK joins with the first list's.
        ingredientListViewShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                CheckedTextView myText = (CheckedTextView) view.findViewById(R.id.checkedTextView);
                String text =  myText.getText().toString();
                if (myText.isChecked()) {
                    Log.v("robin", text  + " ischecked");
                    // Same text-based tracking as the first list, kept in a separate list.
                    selectedIngredientsShopList.add(text);
                } else {
                    Log.v("robin", text  + " is not checked");
                    selectedIngredientsShopList.remove(text);
                }
                Log.v("robin", selectedIngredientsShopList.toString() + " selected ingredients");
            }
        });


        return new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle("Check to Search")
                .setView(rootView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Copies rather than aliases, so the per-list selections stay untouched.
                        selectedIngredientsFinal = new ArrayList<String>(selectedIngredients);
                        selectedIngredientsFinal.addAll(selectedIngredientsShopList);
                        // remove duplicates
                        Set<String> hs = new HashSet<>();
                        // A HashSet drops repeats but loses order: ["milk","eggs"] plus ["eggs"]
                        // becomes two items in set order.
                        hs.addAll(selectedIngredientsFinal);
                        selectedIngredientsFinal.clear();
                        selectedIngredientsFinal.addAll(hs);

                        Log.v("robin", "select clicked" + selectedIngredients.toString());
                        Log.v("robin", "select shop list clicked" + selectedIngredientsShopList.toString());
                        Log.v("robin", "select final clicked" + selectedIngredientsFinal.toString());

                        // Output keeps the index order of selectedIngredientsFinal, so both extras
                        // line up entry for entry.
                        selIngMinusResWords = getSelIngMinusResWords(selectedIngredientsFinal);
                        Intent i = new Intent();

                        Log.v("robin", selIngMinusResWords.toString() + "selingminusreswords");
                        i.putStringArrayListExtra(LISTVIEW_BUNDLE_KEY, selectedIngredientsFinal);
                        i.putStringArrayListExtra(LISTVIEW_BUNDLE_KEY2, selIngMinusResWords);
                        // Needs a target fragment set by the caller; the target sees its own
                        // request code and REQUEST_CODE as result code.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, i);
                        // Delivered once: onDismiss then finds nothing left to send.
                        selectedIngredientsFinal = new ArrayList<String>();
                        // dismiss triggers onDismiss, which now sees the emptied final list.
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        CursorLoader cursorLoader = null;
        // Returns null for no id; any id other than the two constants falls to default.
        switch (loaderId) {
            case LOADER_A_ID: {

                String[] projection;
                String selection;
                String[] selectionArgs = null;
                projection = new String[] {
                        "_id", "cleanname", "have"};
                //Defines a string to contain the selection clause; GROUP BY is appended to collapse duplicate names
                selection = " (have = ? ) GROUP BY (cleanname) ";
                //Initialize an array to contain selection arguments
                selectionArgs = new String[] {"1"};
                // Sorting by cleanname gives alphabetical rows, one per distinct clean name.
                Uri baseUri = InventoryContract.InventoryEntry.CONTENT_URI;

                cursorLoader = new CursorLoader(
                        getContext(),
                        baseUri,
                        projection,
                        selection,
                        selectionArgs,
                        "cleanname"
                );
                break;
            } case LOADER_B_ID: {

                String[] projection;
                String selection;
                String[] selectionArgs = null;
                // Items needed and not in stock; an item with both flags set shows only in the
                // first list.
                projection = new String[] {
                        "cleanname", "_id"};
                //Defines a string to contain the selection clause; GROUP BY is appended to collapse duplicate names
                selection = " (need = ? ) AND (have = ? ) GROUP BY (cleanname) ";
                //Initialize an array to contain selection arguments
                selectionArgs = new String[] {"1", "0"};
                Uri baseUri = InventoryContract.InventoryEntry.CONTENT_URI;

                cursorLoader = new CursorLoader(
                        getContext(),
                        baseUri,
                        projection,
                        selection,
                        selectionArgs,
                        "cleanname"
                );
                break;
            } default: {
                // Any other id gets the in-stock query without grouping or sort order.
                cursorLoader = new CursorLoader(
                        getContext(),
                        InventoryContract.InventoryEntry.CONTENT_URI,
                        new String[] { "_id", "cleanname", "have" },
                        "have = ?",
                        new String[] { "1" },
                        null
                );
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes each cursor to the adapter paired with its loader; unknown IDs are ignored.
        switch(loader.getId()) {
            case LOADER_A_ID:
                mIngredientAdapter.swapCursor(data);
                break;
            case LOADER_B_ID:
                mIngredientAdapterShopList.swapCursor(data);
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Any id other than LOADER_B_ID clears the first list's adapter.
        if (loader.getId() == LOADER_B_ID) {
            mIngredientAdapterShopList.swapCursor(null);
        } else {
            mIngredientAdapter.swapCursor(null);
        }
    }

    /**
     * Runs on every dismissal, cancel included. The final list is empty then, on cancel as the
     * field initializer left it and after OK as the OK handler left it, so sendResult sends no
     * result.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(null == selectedIngredientsFinal) {
            ArrayList<String> blankFiller = new ArrayList<>();
            blankFiller.add("");
            // A one-item list holding an empty string has size 1, so sendResult sends it rather
            // than dismissing.
            sendResult(REQUEST_CODE, blankFiller, blankFiller);
        } else {
            // On cancel selIngMinusResWords is still null and goes out as that extra if the final
            // list is non-empty.
            sendResult(REQUEST_CODE, selIngMinusResWords, selectedIngredientsFinal);
        }
    }

    private void sendResult(int resultCode, ArrayList<String> selectedIngMinusResWords, ArrayList<String> selectedIng) {
        Intent i = new Intent();
        Log.v("robin", "reaches send result" + selectedIng.toString());
        // An empty final list sends nothing and dismisses, which covers cancel and the reset after
        // OK.
        if (0 == selectedIng.size()) {
            dismiss();
        } else {
            i.putExtra(LISTVIEW_BUNDLE_KEY, selectedIng);
            i.putExtra(LISTVIEW_BUNDLE_KEY2, selectedIngMinusResWords);
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }
    }

    /**
     * Applies the same cleanup as FragmentAddIngredientNeed's updateCleanName but does not
     * collapse inner spaces.
     */
    public ArrayList<String> getSelIngMinusResWords(List<String> selectedIngredients) {

        ArrayList<String> resWords = getReservedWords();

        ArrayList<String> cleanSelIng = new ArrayList<String>();

        for (int i=0; i< selectedIngredients.size(); i++) {
            String replacedStr = selectedIngredients.get(i).toLowerCase();

            // Example: "1½ Cups Sugar." becomes "1½ cups sugar", then "1 cups sugar" after \p{No},
            // then " cups sugar" after digits, and "cups sugar" after trim.
            String replacedStrClean = replacedStr.toLowerCase().trim().replaceAll("\\.", "").replaceAll("\\p{No}", "").replaceAll("\\p{Punct}|\\d", "").trim();

            for (int j = 0; j < resWords.size(); j++) {
                // Whole-word removal; with "cups" reserved, "cups sugar" becomes " sugar", trimmed
                // to "sugar" below, while "red large apple" minus "large" keeps two spaces.
                replacedStrClean = replacedStrClean.replaceAll("\\b" + resWords.get(j).toLowerCase() + "\\b","");
            }
            cleanSelIng.add(i, replacedStrClean.trim());
        }

        Log.v("robin", cleanSelIng.toString() + "cleanseling");


        return cleanSelIng;

    }
    /**
     * Returns every reserved word in table order, or an empty list when the query yields no rows.
     */
    public ArrayList<String> getReservedWords() {
        ArrayList<String> my_array = new ArrayList<>();
        try {
            Cursor cursor = getContext().getContentResolver().
                    query(InventoryContract.WordEntry.CONTENT_URI,
                            null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Reads the second column of the full-row query, by index rather than by name.
                    my_array.add(cursor.getString(1));  // Add the item to the array
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
            Toast.makeText(getContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        return my_array;
    }

    private SimpleCursorAdapter setupCursorAdapter(SimpleCursorAdapter simpleCursorAdapter){


        String[] uiBindFrom = {"cleanname"};


        int[] uiBindTo = {R.id.checkedTextView};
        // Binds cleanname to the row's CheckedTextView; flag 0 registers no content observer, so
        // updates come only through the loaders.
        return new SimpleCursorAdapter(getContext(), R.layout.simple_list_item_multiple_choice_edited, null, uiBindFrom, uiBindTo,0);

    }




    private void getSelectedString(ListView lv){
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (checked.get(i)) {

            }
        }
    }

    /**
     * Sizes a list view to show every row without scrolling, returning false when it has no
     * adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // 500 dp converted to pixels caps the measuring width: density 2 gives 1000 px.
                float px = 500 * (listView.getResources().getDisplayMetrics().density);
                item.measure(View.MeasureSpec.makeMeasureSpec((int)px, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Get padding
            int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three rows of 48 px, 1 px dividers and 8 px top and bottom padding give 144
            // + 2 + 16 = 162 px.
            params.height = totalItemsHeight + totalDividersHeight + totalPadding;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }



}
