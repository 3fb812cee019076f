/*
 * Runs a dialog that adds a new inventory item or edits an existing one. As the user types a name,
 * a clean name is derived by lowercasing, dropping periods, number symbols, punctuation and
 * digits, and removing words stored in the word table. The words of that name are listed so each
 * can be ticked as reserved. When Save is pressed, the handler set in onResume checks that neither
 * the name nor the clean name belongs to another row. It then calls insertOrUpdateInventory, which
 * rewrites the word table, recomputes every item's clean name, and writes this item. The fields
 * carry state from onCreateDialog to the save handler, which runs later, once the dialog is shown.
 */
package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;
import com.solretra.android.buycookeat.data.InventoryContract.InventoryEntry;
import com.solretra.android.buycookeat.data.InventoryContract.WordEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit mode is chosen by passing an "INVENTORYID" long in the fragment arguments. With no
 * arguments the dialog adds a new row.
 */
public class AddItemDialog extends DialogFragment {

    /**
     * Member variables.
     */
    AutoCompleteTextView nameEditText;
    TextView tv_recipe;
    TextView tv_cleanName;
    TextView tv_add_keywords;
    ListView lv_reserved;
    String title;
    String titleClean;
    String recipe;
    Switch haveSwitch;
    Switch needSwitch;
    /**
     * Set to 1 when the "have" switch is checked and 0 otherwise, just before the row is written.
     */
    int availability;
    int needability;
    String dialogTitle = "";
    /**
     * 0 means add mode. Otherwise it is the row being edited, so that row's own name is not
     * reported as a duplicate of itself.
     */
    long idInv = 0;
    View rootView;
    /**
     * Holds the words shown in lv_reserved, in list order. Position i in the list view is read
     * back as reserved_list.get(i), so this list and the adapter must always be built from the
     * same words.
     */
    List<String> reserved_list;
    ArrayList<String> reservedWords;
    ArrayList<String> nonReservedWords;
    Context ctx;
    @Override
    public void onResume() {
        super.onResume();
        // The positive button gets its listener here instead of through the builder, because the
        // builder's listener closes the dialog on every click. Setting the button's own listener
        // lets the dialog stay open when validation fails. getDialog() is null when the fragment
        // is not shown as a dialog, so nothing is attached in that case.
        final AlertDialog D = (AlertDialog) getDialog();
        if (D != null) {
            Button positiveButton = D.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean wantToCloseDialog = false;
                    titleClean = tv_cleanName.getText().toString().trim();
                    title = nameEditText.getText().toString().trim();
                    // Each lookup returns the matching row's _id, or -1 when no row matches. For
                    // example, when editing row 5 with its name unchanged, idExistName is 5, which
                    // equals idInv and passes. When adding (idInv 0) a name already stored in row
                    // 3, the result is 3, and the error toast is shown.
                    long idExistName = checkIfItemIsInInventory(title, 1);
                    long idExistCleanName = checkIfItemIsInInventory(titleClean, 2);
                    if (title.equals("")) {
                        Toast.makeText(ctx, getString(R.string.error_clean_name_required), Toast.LENGTH_SHORT).show();
                    } else if (titleClean.equals("")){
                        Toast.makeText(ctx, getString(R.string.error_clean_name_required), Toast.LENGTH_SHORT).show();
                    } else if (idExistName != idInv && idExistName != -1){
                        Toast.makeText(ctx, getString(R.string.error_name_exists), Toast.LENGTH_SHORT).show();
                    } else if (idExistCleanName != idInv && idExistCleanName != -1){
                        Toast.makeText(ctx, getString(R.string.error_clean_name_exists), Toast.LENGTH_SHORT).show();
                    } else {
                        wantToCloseDialog = true;
                        availability = 0;
                        needability = 0;
                        if (haveSwitch.isChecked()) {
                            availability = 1;
                        }
                        if (needSwitch.isChecked()) {
                            needability = 1;
                        }
                        // Both lists are read from the list view's checked states now, before any
                        // database write, and are consumed by insertOrUpdateInventory.
                        reservedWords = getReservedWords();
                        nonReservedWords = getNonReservedWords();
                        if (!title.equals("")) {
                            wantToCloseDialog = insertOrUpdateInventory(idInv);
                        }
                    }
                    // Stays false after a failed check or when insertOrUpdateInventory returns
                    // false after a SQLException, so the user can correct the input.
                    if(wantToCloseDialog)
                        D.dismiss();
                    //else dialog stays open.
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Instantiate an AlertDialog.Builder with its constructor
        ctx = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle);
        // Add mode keeps this default. Edit mode replaces it with the stored recipe column.
        recipe = getString(R.string.recipe_no_link);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout to use as dialog or embedded fragment
        rootView = inflater.inflate(R.layout.dialog_item_add, null, false);
        nameEditText = (AutoCompleteTextView) rootView.findViewById(R.id.editText1);
        tv_recipe = (TextView) rootView.findViewById(R.id.recipe_title);
        tv_cleanName = (TextView) rootView.findViewById(R.id.clean_name);
        tv_add_keywords = (TextView) rootView.findViewById(R.id.tv_add_keywords);
        haveSwitch = (Switch) rootView.findViewById(R.id.editText2);
        needSwitch = (Switch) rootView.findViewById(R.id.editText3);
        lv_reserved = (ListView) rootView.findViewById(R.id.listview_reserved_words);

        // Get ingredients array from resources
        String[] ingredients = getResources().getStringArray(R.array.ingredients);
        // Create the adapter and set it to the AutoCompleteTextView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ingredients);
        // Suggests names from the ingredients string array as the user types.
        nameEditText.setAdapter(adapter);

            // Set up arguments.
            Bundle args = getArguments();
            if (args != null) {
                dialogTitle = getString(R.string.update_item);
                idInv = args.getLong("INVENTORYID");
                Uri mCurrentInventoryUri = ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idInv);
                Cursor c = getContext().getContentResolver().query(mCurrentInventoryUri, null, null, null, null);
                // If no row has this id, the views keep their defaults, and the cursor is still
                // closed below.
                if (c.moveToFirst()) {
                    int haveInv = c.getInt(c.getColumnIndex("have"));
                    int needInv = c.getInt(c.getColumnIndex("need"));
                    title = c.getString(c.getColumnIndex("name"));
                    recipe = c.getString(c.getColumnIndex("recipe"));
                    //Put current values in the dialog
                    nameEditText.setText(title);
                    // setText can open the autocomplete drop-down, so it is closed again here.
                    nameEditText.dismissDropDown();
                    if (recipe != null && !recipe.isEmpty()) {
                        tv_recipe.setText(recipe);
                    } else {
                        tv_recipe.setVisibility(View.GONE);
                    }
                    if (haveInv == 0) {
                        haveSwitch.setChecked(false);
                    } else {
                        haveSwitch.setChecked(true);
                    }
                    if (needInv == 0) {
                        needSwitch.setChecked(false);
                    } else {
                        needSwitch.setChecked(true);
                    }
                    // get clean name.
                    // 1. Lowercase and trim
                    titleClean = title.toLowerCase().trim();
                    // 2. Remove periods
                    titleClean = titleClean.replaceAll("\\.","");
                    // 3. Remove number symbol
                    titleClean = titleClean.replaceAll("\\p{No}","");
                    // 4. Remove all punctuation, and digits (dashes etc).
                    titleClean = titleClean.replaceAll("\\p{Punct}|\\d", "").trim();
                    Log.v("avery", titleClean);
                    // An empty clean name splits into one empty string, so the list then shows a
                    // single blank row.
                    String[] splitStr = titleClean.split("\\s+");

                    reserved_list = new ArrayList<>(Arrays.asList(splitStr));
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                            R.layout.simple_list_item_multiple_choice_edited , reserved_list );
                    lv_reserved.setAdapter(arrayAdapter);
                    // Multiple choice lets each word be ticked separately. The checked states are
                    // what getReservedWords and getNonReservedWords read on save.
                    lv_reserved.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                    // The list keeps every word, while the shown clean name drops words already in
                    // the word table.
                    titleClean = updateCleanName(titleClean);
                    tv_cleanName.setText(titleClean);

                    String[] items = new String[arrayAdapter.getCount()];
                    Cursor cWord;
                    String mSelectionClauseWord;
                    String[] mSelectionArgsWord;
                    Uri baseUriWord = InventoryContract.WordEntry.CONTENT_URI;
                    mSelectionArgsWord = new String[1];
                    mSelectionArgsWord[0] = "";
                    // Makes one word-table query per word. A word is pre-ticked only if a row with
                    // exactly that text exists.
                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                        items[i] = arrayAdapter.getItem(i);
                        mSelectionClauseWord = "word = ?";
                        mSelectionArgsWord[0] = items[i];
                        cWord = getContext().getContentResolver().query(baseUriWord, null, mSelectionClauseWord, mSelectionArgsWord, null);
                        if (cWord.moveToFirst()){
                            lv_reserved.setItemChecked(i, true);
                        } else {
                            lv_reserved.setItemChecked(i, false);
                        }
                        cWord.close();
                    }
                }
                c.close();
            } else {
                // A new item has no recipe and no words yet, so both views are hidden.
                dialogTitle = getString(R.string.add_item);
                tv_add_keywords.setVisibility(View.GONE);
                tv_recipe.setVisibility(View.GONE);
                // Preset this item as shopping or inventory from the current toolbar title so it shows on the same list.
                String toolbarTitle = ((MainActivity) getActivity()).getSupportActionBar().getTitle().toString();
                if (toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                    haveSwitch.setChecked(true);
                    needSwitch.setChecked(false);
                } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))){
                    haveSwitch.setChecked(false);
                    needSwitch.setChecked(true);
                } else {
                    // Otherwise set both to unchecked.
                    haveSwitch.setChecked(false);
                    needSwitch.setChecked(false);
                }
            }

            // Update the clean name and the reserved words list as the product name changes.
            nameEditText.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence c, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                }

                // Runs after every edit and rebuilds the word list with a new adapter. Ticks are
                // reset from the word table, so ticks the user changed but has not saved are lost
                // when the name text changes.
                public void afterTextChanged(Editable c) {
                    //Get reserved words and remove them from the product name to get the clean pName
                    title = nameEditText.getText().toString().trim();
                    // The keyword label is shown once the name is non-empty. Nothing here hides it
                    // again.
                    if (title.length() != 0) {
                        tv_add_keywords.setVisibility(View.VISIBLE);
                    }

                    String cleanName = title.toLowerCase().trim();
                    cleanName = cleanName.replaceAll("\\.","");
                    cleanName = cleanName.replaceAll("\\p{No}","");
                    cleanName = cleanName.replaceAll("\\p{Punct}|\\d", "").trim();

                    Log.v("avery", cleanName);
                    String[] splitStr = cleanName.split("\\s+");
                    // The shown clean name is computed against the stored word table, not against
                    // the ticks in the list.
                    cleanName = updateCleanName(cleanName);
                    tv_cleanName.setText(cleanName);

                    reserved_list = new ArrayList<>(Arrays.asList(splitStr));
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                            R.layout.simple_list_item_checked_edited , reserved_list );
                    lv_reserved.setAdapter(arrayAdapter);

                    String[] itemsWord = new String[arrayAdapter.getCount()];
                    Cursor cWord;
                    String mSelectionClauseWord;
                    String[] mSelectionArgsWord;
                    Uri baseUriWord = InventoryContract.WordEntry.CONTENT_URI;
                    mSelectionArgsWord = new String[1];
                    mSelectionArgsWord[0] = "";
                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                        itemsWord[i] = arrayAdapter.getItem(i);
                        mSelectionClauseWord = "word = ?";
                        mSelectionArgsWord[0] = itemsWord[i];
                        cWord = getContext().getContentResolver().
                                query(baseUriWord, null, mSelectionClauseWord, mSelectionArgsWord, null);
                        if (cWord.moveToFirst()){
                            lv_reserved.setItemChecked(i, true);
                        } else {
                            lv_reserved.setItemChecked(i, false);
                        }
                        cWord.close();
                    }
                }
            });

            // Clicking a word recomputes the preview from the currently ticked words only. This
            // means an unticked word reappears even if it is still stored in the word table.
            lv_reserved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,int position, long id) {
                    viewClicked.setSelected(true);
                    ArrayList<String> resWords = getReservedWords();
                    Log.v("avery", resWords.toString());
                    String curName = nameEditText.getText().toString();
                    curName = curName.toLowerCase().trim();
                    curName = curName.replaceAll("\\.", "");
                    curName = curName.replaceAll("\\p{No}", "");
                    curName = curName.replaceAll("\\p{Punct}|\\d", "").trim();
                    for (int j = 0; j < resWords.size(); j++) {
                        // Words are removed only when they stand whole between \b boundaries. For
                        // example, ticking "rice" turns "brown rice" into "brown", but it leaves
                        // "licorice" unchanged.
                        curName = curName.replaceAll("\\b" + resWords.get(j).toLowerCase() + "\\b", "").trim();
                    }

                    // Replace any run of spaces with one
                    curName = curName.replaceAll(" +", " ");

                    tv_cleanName.setText(curName);
                }
            });

            // The positive listener is left empty, because the real save handler replaces it in
            // onResume. Cancel (the negative button) just closes the dialog.
            builder.setTitle(dialogTitle)
                    .setView(rootView)
                    .setPositiveButton(R.string.save,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * protected getReservedWords
     * <p>
     * Returns the words checked as reserved in the list.
     */
    protected ArrayList<String> getReservedWords() {
        // Relies on reserved_list matching the adapter's items position for position.
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < lv_reserved.getCount(); i++) {
            if (lv_reserved.isItemChecked(i))
                names.add(reserved_list.get(i));
        }
        return names;

    }
    /**
     * Returns the complement of getReservedWords: every listed word that is not ticked.
     */
    protected ArrayList<String> getNonReservedWords() {
        ArrayList<String> nonReservedWords = new ArrayList<>();
        for (int i = 0; i < lv_reserved.getCount(); i++) {
            if (!lv_reserved.isItemChecked(i))
                nonReservedWords.add(reserved_list.get(i));
        }
        return nonReservedWords;

    }

    /**
     * private updateCleanName()
     * <p>
     * This method finds any reserved words in the named string and returns the cleaned string.
     */
    private String updateCleanName(String name) {
        //Get the cursor for all from resWords and put in an ArrayList
        Cursor curResWords = getContext().getContentResolver().query(WordEntry.CONTENT_URI, null, null, null, null);
        // On an empty word table, moveToFirst fails, isAfterLast is true, and the loop adds
        // nothing.
        ArrayList<String> arrResWords = new ArrayList<>();
        curResWords.moveToFirst();
        while (!curResWords.isAfterLast()) {
            arrResWords.add(curResWords.getString(curResWords.getColumnIndex("word")));
            curResWords.moveToNext();
        }
        curResWords.close();
        // Cleans name with the same steps used for the preview, then removes every stored word
        // rather than only the ticked ones.
        String itemName = name;

        // Lowercase and trim the name
        itemName = itemName.toLowerCase().trim().replaceAll("\\.","");
        // Remove number symbols.
        itemName = itemName.toLowerCase().trim().replaceAll("\\p{No}","");
        // Remove punctuation and digits.
        itemName = itemName.toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");

        // Example: with "cans" and "of" stored, "cans of tomatoes" becomes "  tomatoes", and the
        // return line reduces it to "tomatoes".
        for (int j = 0; j < arrResWords.size(); j++) {
            itemName = itemName.replaceAll("\\b" + arrResWords.get(j).toLowerCase() + "\\b", "");
        }

        // Remove multiple spaces up to the depth of a single space
        return itemName.trim().replaceAll(" +", " ");
    }

    /**
     * The order matters. The word table is updated first, then every item's clean name is
     * recomputed against it, and only then is this item written. A SQLException stops the
     * remaining steps with an error toast, and false keeps the dialog open.
     */
    private boolean insertOrUpdateInventory(long idInv) {
        try {
            ContentValues valuesResWords;
            //First, insert any Reserved Words in reservedWords ArrayList into ResWords.
            if (reservedWords.size() > 0) {
                for (int i = 0; i < reservedWords.size(); i++) {
                    valuesResWords = new ContentValues(1);
                    valuesResWords.put("word", reservedWords.get(i));
                    ctx.getContentResolver().insert(WordEntry.CONTENT_URI, valuesResWords);
                }
            }
            //Next, delete words no longer on the reserved words list.
            String[] nonResWord;
            String mSelectionClauseWord;

            // Deletes each unticked word from the whole word table, so unticking a word here stops
            // it being reserved for every item, not only this one.
            if (nonReservedWords.size() > 0) {
                for (int i = 0; i < nonReservedWords.size(); i++) {
                    nonResWord = new String[1];
                    nonResWord[0] = nonReservedWords.get(i);
                    mSelectionClauseWord = "word = ?";

                    ctx.getContentResolver().delete(WordEntry.CONTENT_URI, mSelectionClauseWord, nonResWord);
                }
            }
            // Update clean name
            updateCleanName();

            ContentValues values = new ContentValues(1);
            values.put("name", title);
            // This local value shadows the field that was validated. It is recomputed from the
            // typed name against the now-updated word table.
            String titleClean = updateCleanName(title);

            values.put("cleanname", titleClean);
            values.put("have", availability);
            values.put("need", needability);
            values.put("recipe", recipe);

            // An idInv of 0 inserts a new row. Any other value updates the row with that id.
            if (idInv == 0) {
                ctx.getContentResolver().insert(InventoryEntry.CONTENT_URI, values);
            } else {
                Uri mCurrentInventoryUri = ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idInv);
                ctx.getContentResolver().update(mCurrentInventoryUri, values, null, null);
            }
            return true;
        } catch (SQLException e) {
            Toast.makeText(ctx, "Error encountered.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Walks every inventory row and stores a fresh clean name, issuing one update per row. Each
     * row's result depends on the word table at the moment of the call.
     */
    public void updateCleanName() {
        Cursor cur = getContext().getContentResolver().query(InventoryEntry.CONTENT_URI, null, null, null, null);
        Cursor curResWords = getContext().getContentResolver().query(WordEntry.CONTENT_URI, null, null, null, null);

        ArrayList<String> arrResWords = new ArrayList<>();

        // Loads all stored words once, before the row loop, so every row is cleaned against the
        // same word set.
        curResWords.moveToFirst();
        while (!curResWords.isAfterLast()) {
            arrResWords.add(curResWords.getString(curResWords.getColumnIndex("word")));
            curResWords.moveToNext();
        }

        // A null or empty inventory cursor skips the loop, and the word cursor is still closed at
        // the end.
        if (cur != null && cur.moveToFirst()) {
            do {
                long idCur = cur.getLong(cur.getColumnIndex("_id"));
                String itemName = cur.getString(cur.getColumnIndex("name")).trim();
                // Lowercase and trim the name
                itemName = itemName.toLowerCase().trim().replaceAll("\\.","");
                // Remove number symbols.
                itemName = itemName.toLowerCase().trim().replaceAll("\\p{No}","");
                // Remove punctuation and digits.
                itemName = itemName.toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");
                // Same whole-word removal as the single-name version, using every stored word.
                for (int j = 0; j < arrResWords.size(); j++) {
                    itemName = itemName.replaceAll("\\b" + arrResWords.get(j).toLowerCase() + "\\b", "");
                }

                // Remove multiple spaces up to the depth of a single space
                itemName = itemName.trim().replaceAll(" +", " ");
                ContentValues values = new ContentValues(1);
                values.put("cleanname", itemName);
                Uri mCurrentInventoryUri = ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idCur);
                getContext().getContentResolver().update(mCurrentInventoryUri, values, null, null);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        curResWords.close();
    }

    // This checks if the item name is already in the database as either a name or a cleanname
    // mode = 1 for names, mode = 2 for cleannames
    private long checkIfItemIsInInventory(String cleanName, int mode) {

        // Only _id is fetched, because the caller needs just the matching row's id.
        String[] inventoryProjection = {"_id",};

        String mSelectionClause;
        String[] mSelectionArgs;

        mSelectionArgs = new String[1];

        mSelectionArgs[0] = cleanName;
        Uri baseUri = InventoryEntry.CONTENT_URI;

        // Any mode other than 1 searches the cleanname column.
        if (mode == 1) {
            mSelectionClause = "name = ? ";
        } else {
            mSelectionClause = "cleanname = ? ";
        }

        long l;
        // Check for row existence
        Cursor itemMatch = getActivity().getContentResolver().query(baseUri,
                inventoryProjection,
                mSelectionClause,
                mSelectionArgs,
                null);
        // If several rows match, the id of the first row the cursor returns is used.
        if (itemMatch != null && itemMatch.getCount() > 0) {
            itemMatch.moveToFirst();
            l = itemMatch.getLong(itemMatch.getColumnIndex("_id"));
            Log.d("Avery", "Row exists");
        } else {
            Log.d("Avery", "Row does not exist");
            l = -1;
        }
        if (itemMatch != null) {
            itemMatch.close();
        }
        return l;
    }

}
