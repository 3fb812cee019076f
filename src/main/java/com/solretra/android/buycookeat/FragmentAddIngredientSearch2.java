/*
 * Shows a dialog with two multiple-choice lists of ingredient names from the inventory provider.
 * One list holds rows marked have = 1 and the other rows with need = 1 and have = 0, each filled
 * by its own CursorLoader keyed by LOADER_A_ID or LOADER_B_ID. Row clicks keep a list of checked
 * names for each list. Select merges both lists without duplicates, derives a cleaned copy with
 * reserved words removed, and hands both to the target fragment's onActivityResult before
 * dismissing. The caller must set a target fragment, and RecipeSearchFragment.recipeAdapter must
 * be non-null before the view is created.
 */
package com.solretra.android.buycookeat;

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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentAddIngredientSearch2 extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    ListView ingredientListView;
    ListView ingredientListViewShopList;
    SimpleCursorAdapter mIngredientAdapter;
    SimpleCursorAdapter mIngredientAdapterShopList;
    Button dismiss;
    Button select;
    /**
     * Names checked in the upper list, in click order, kept in step with each row's check state by
     * the item listener below.
     */
    ArrayList<String> selectedIngredients = new ArrayList<String>();
    ArrayList<String> selectedIngredientsShopList = new ArrayList<String>();
    /**
     * Merged, duplicate-free selection built on Select; it is empty at every other time, which
     * onDismiss and sendResult rely on.
     */
    ArrayList<String> selectedIngredientsFinal = new ArrayList<String>();
    ArrayList<String> listIngredientsSearched;
    ArrayList<String> selIngMinusResWords;
    /**
     * These IDs route onCreateLoader, onLoadFinished and onLoaderReset to the matching query and
     * adapter.
     */
    private static final int LOADER_A_ID = 1;
    private static final int LOADER_B_ID = 2;

    /**
     * Intent extra keys: the first carries the selected names as shown, the second their cleaned
     * forms from getSelIngMinusResWords, paired index for index.
     */
    public static final String LISTVIEW_BUNDLE_KEY = "ingredientSelect";
    public static final String LISTVIEW_BUNDLE_KEY2 = "ingredientSelectMinusResWords";
    /**
     * Passed as the resultCode argument of onActivityResult; the request code itself comes from
     * getTargetRequestCode.
     */
    public static final int REQUEST_CODE = 0;

    public FragmentAddIngredientSearch2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_ingredient_search, container, false);
        getDialog().setTitle("Check to Search");

        // Only a shared reference is taken, and only when it is set; otherwise the field stays
        // null.
        if (RecipeSearchFragment.arrayIngredientsCheck!=null) {
            listIngredientsSearched = RecipeSearchFragment.arrayIngredientsCheck;
            Log.v("devlog", listIngredientsSearched.toString() + " listingredientssearched");
        }

        // Both adapters start without a cursor and stay empty until their loader reports in
        // onLoadFinished.
        mIngredientAdapter = setupCursorAdapter(mIngredientAdapter);
        mIngredientAdapterShopList = setupCursorAdapter(mIngredientAdapterShopList);

        ingredientListView = (ListView) rootView.findViewById(R.id.listview_ingredients_choose);
        // In multiple-choice mode the list flips a row's checked state on click before the item
        // listener runs, so isChecked in the listener reads the new state.
        ingredientListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ingredientListView.setAdapter(mIngredientAdapter);
        ingredientListViewShopList = (ListView) rootView.findViewById(R.id.listview_ingredients_shoplist);
        ingredientListViewShopList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ingredientListViewShopList.setAdapter(mIngredientAdapterShopList);
        rootView.findViewById(R.id.buttons_search).setVisibility(View.VISIBLE);
        dismiss = (Button) rootView.findViewById(R.id.button_dismiss);
        select = (Button) rootView.findViewById(R.id.button_select);

        // recipeAdapter is dereferenced here, so it must already exist when this view is built.
        if (RecipeSearchFragment.recipeAdapter.getCount()==0) {
            Log.v("devlog","recipe adapter is empty");
        }

        // Runs a provider query on the main thread only to log the reserved words.
        Log.v("devlog reserved words",getReservedWords().toString());

        ingredientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView checkedTextView = (CheckedTextView)view.findViewById(R.id.checkedTextView);

                String ingredient = checkedTextView.getText().toString();
                if (checkedTextView.isChecked()) {
                    Log.v("devlog",ingredient + " ischecked");
                    selectedIngredients.add(ingredient);
                }

                else {
                    Log.v("devlog",ingredient + " is not checked");
                    // remove(Object) drops the first equal name; names are unique within one list
                    // because the query groups by cleanname.
                    selectedIngredients.remove(ingredient);
                }
                Log.v("devlog",selectedIngredients.toString() + " selected ingredients");
            }
        });

        ingredientListViewShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView checkedTextView = (CheckedTextView)view.findViewById(R.id.checkedTextView);

                String ingredient = checkedTextView.getText().toString();
                if (checkedTextView.isChecked()) {
                    Log.v("devlog",ingredient + " ischecked");
                    // The same name can appear in both lists when the inventory has rows for it
                    // with have = 1 and with need = 1, have = 0; Select removes such duplicates.
                    selectedIngredientsShopList.add(ingredient);
                }

                else {
                    Log.v("devlog",ingredient + " is not checked");
                    selectedIngredientsShopList.remove(ingredient);
                }
                Log.v("devlog",selectedIngredientsShopList.toString() + " selected ingredients");
            }
        });


        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentAddIngredientSearch2.this.dismiss();
            }

        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: upper [salt, eggs] and lower [eggs, milk] give [salt, eggs, eggs,
                // milk], and the HashSet pass leaves three names in the set's iteration order, not
                // click order.
                selectedIngredientsFinal = new ArrayList<String>(selectedIngredients);
                selectedIngredientsFinal.addAll(selectedIngredientsShopList);
                Set<String> hs = new HashSet<>();
                hs.addAll(selectedIngredientsFinal);
                selectedIngredientsFinal.clear();
                selectedIngredientsFinal.addAll(hs);
                Log.v("devlog", "select clicked" + selectedIngredients.toString());
                Log.v("devlog", "select shop list clicked" + selectedIngredientsShopList.toString());
                Log.v("devlog", "select final clicked" + selectedIngredientsFinal.toString());

                // The cleaned list has the same length and order as selectedIngredientsFinal, so
                // entries pair by index.
                selIngMinusResWords = getSelIngMinusResWords(selectedIngredientsFinal);
                Intent intent = new Intent();
                Log.v("devlog",selIngMinusResWords.toString() + "selingminusreswords");
                intent.putStringArrayListExtra(LISTVIEW_BUNDLE_KEY,selectedIngredientsFinal);
                intent.putStringArrayListExtra(LISTVIEW_BUNDLE_KEY2,selIngMinusResWords);
                // The result goes straight to the target fragment rather than through the
                // activity; getTargetFragment returns null if setTargetFragment was not called.
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(), REQUEST_CODE, intent);
                // Delivered once: onDismiss then finds nothing left to send.
                selectedIngredientsFinal = new ArrayList<String>();
                FragmentAddIngredientSearch2.this.dismiss();
            }
        });
        // initLoader reuses an existing loader with the same ID, so a recreated view reconnects to
        // loaded data instead of querying again.
        getLoaderManager().initLoader(LOADER_A_ID, null, this);
        getLoaderManager().initLoader(LOADER_B_ID, null, this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        String [] projection = null;
        String selection = null;
        String [] selectionArgs = null;
        Uri baseUri = null;
        String sortOrder = null;
        switch (id) {
            case LOADER_A_ID:
                projection = new String[] {
                        "_id",
                        "cleanname",
                        "have"
                };

                // The GROUP BY rides inside the selection text, so each cleanname gives one row as
                // long as the selection reaches SQL as written.
                selection = " (have = ? ) GROUP BY (cleanname) ";
                selectionArgs = new String[] {"1"} ;
                baseUri = InventoryContract.InventoryEntry.CONTENT_URI;
                sortOrder = "cleanname";

                loader = new CursorLoader (getContext(),baseUri,projection,selection,selectionArgs,sortOrder);
                break;
            case LOADER_B_ID:
                projection = new String[] {
                        "cleanname",
                        "_id"};

                // Items needed but not in stock, again one row per cleanname.
                selection = " (need = ? ) AND (have = ? ) GROUP BY (cleanname) ";
                selectionArgs = new String[] {"1","0"} ;
                baseUri = InventoryContract.InventoryEntry.CONTENT_URI;
                sortOrder = "cleanname";

                loader = new CursorLoader (getContext(),baseUri,projection,selection,selectionArgs,sortOrder);
                break;
            // Any other ID gets have = 1 rows without grouping or sort order.
            default:
                projection = new String[] {
                        "_id",
                        "cleanname",
                        "have"};
                selection = "have = ?";
                selectionArgs = new String[] {"1"} ;
                baseUri = InventoryContract.InventoryEntry.CONTENT_URI;

                loader = new CursorLoader (getContext(),baseUri,projection,selection,selectionArgs,null);
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Results from any other loader ID are not shown.
        switch (loader.getId()) {
            case LOADER_A_ID:

                mIngredientAdapter.swapCursor(data);
                break;

            case LOADER_B_ID:
                mIngredientAdapterShopList.swapCursor(data);
                break;
        }

    }

    @Override
     public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the cursor makes the adapter let go of it before the loader closes it; any ID
        // but LOADER_B_ID maps to the upper list.
        if (loader.getId() == LOADER_B_ID) {
            mIngredientAdapterShopList.swapCursor(null);
        } else {
            mIngredientAdapter.swapCursor(null);
        }
    }

    /**
     * Runs on every dismissal. selectedIngredientsFinal is empty then, whether select was never
     * pressed or has already reported, and sendResult dismisses instead of reporting.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
            if (selectedIngredientsFinal == null) {
                ArrayList<String> blank = new ArrayList<String>();
                blank.add("");
                sendResult(REQUEST_CODE, blank, blank);
            }
            else {
                sendResult(REQUEST_CODE, selIngMinusResWords , selectedIngredientsFinal);
            }
        }

    /**
     * An empty selectedIng means there is nothing to report, so the dialog is dismissed instead;
     * otherwise both lists go to the target fragment with resultCode.
     */
    private void sendResult(int resultCode, ArrayList<String> selectedIngMinusResWords, ArrayList<String> selectedIng) {
        Intent intent = new Intent();
        Log.v("devlog", "reaches send result" + selectedIng.toString());
        if (selectedIng.size() == 0){
            this.dismiss();
        }
        else {
            intent.putExtra(LISTVIEW_BUNDLE_KEY, selectedIng);
            intent.putExtra(LISTVIEW_BUNDLE_KEY2, selectedIngMinusResWords);
            getTargetFragment().onActivityResult(
                    getTargetRequestCode(), resultCode, intent);
        }
    }

    /**
     * Example: "2 Large Eggs." lowercases to "2 large eggs.", loses the dot, then digits and
     * punctuation, giving "large eggs"; with "large" as a reserved word only "eggs" remains.
     * \p{No} removes other numeric characters such as ½. Each reserved word is used as a regex
     * between word boundaries, so only whole words go, and a name made only of reserved words
     * becomes an empty string. Empty input gives an empty list.
     */
    public ArrayList<String> getSelIngMinusResWords(List <String> selectedIngredients) {
        ArrayList<String> resWords = getReservedWords();
        ArrayList<String> cleanSelIng = new ArrayList<String>();
        for (int i = 0; i<selectedIngredients.size(); i++) {
            String replacedStr = selectedIngredients.get(i).toLowerCase();
            String replacedStrClean = replacedStr.toLowerCase().trim().replaceAll("\\.","").replaceAll("\\p{No}","")
                    .replaceAll("\\p{Punct}|\\d","").trim();
            for (int j =0; j < resWords.size(); j++) {
                replacedStrClean = replacedStrClean.replaceAll("\\b" + resWords.get(j).toLowerCase() + "\\b","");
            }
            cleanSelIng.add(i,replacedStrClean.trim());
        }
        Log.v("devlog",cleanSelIng.toString() + "cleanseling");
        return cleanSelIng;
    }

    /**
     * Collects column 1 of every row of the word table in cursor order. If the query or reading
     * fails, a toast is shown and the names read so far are returned, possibly none.
     */
    public ArrayList<String> getReservedWords() {
        ArrayList<String> my_array = new ArrayList<String>();
        try {
            Cursor cursor = getContext().getContentResolver().query(InventoryContract.WordEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null );

            if (cursor.moveToFirst()) {
                do {
                    my_array.add(cursor.getString(1));
                }while (cursor.moveToNext()) ;
            }
            cursor.close();


        } catch(Exception e){
            Toast.makeText(getContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        return my_array;
    }

    /**
     * The argument is not read; each call returns a new adapter with no cursor that binds
     * cleanname to the row's CheckedTextView.
     */
    private SimpleCursorAdapter setupCursorAdapter(SimpleCursorAdapter simpleCursorAdapter) {
        String[] uiBindFrom = {"cleanname"};
        int[] uiBindTo = {R.id.checkedTextView};
        return new SimpleCursorAdapter(getContext(), R.layout.simple_list_item_multiple_choice_edited,
                null, uiBindFrom,
                uiBindTo, 0);
    }

    private void getSelectedString(ListView listView) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (checked.get(i)) {
            }
        }
    }


}
