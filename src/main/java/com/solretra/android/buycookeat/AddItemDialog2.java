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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog for creating or editing one inventory item. With an "INVENTORYID" argument it loads that
 * row and saves as an update. With no arguments it inserts a new row. Saving also rewrites the
 * reserved-word table: checked words are stored there and stripped from every item's clean name.
 */
public class AddItemDialog2 extends DialogFragment {

    EditText nameEditText;
    Switch haveSwitch;
    Switch needSwitch;
    int availability;
    int needability;
    Context ctx;
    View rootView;
    ArrayList<String> reservedWords;
    ArrayList<String> nonReservedWords;
    String title;
    String recipe;
    String titleClean;
    String dialogTitle = "";
    TextView tv_recipe;
    TextView tv_cleanName;
    TextView tv_add_keywords;
    long idInv = 0L;
    ListView lv_reserved;
    List <String> reserved_list;

    /**
     * The positive button's listener is replaced here because the button exists only once the
     * dialog is shown. The replacement lets the dialog stay open when validation fails.
     */
    @Override
    public void onResume() {
        super.onResume();

        //only managing the Positive button listener, the Negative already dismissed the dialog once clicked
        AlertDialog d = (AlertDialog) getDialog();
        // getDialog() is null when the fragment is not showing a dialog, so the button is left
        // alone then.
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //don't dismiss the dialog by default
                    boolean wantToCloseDialog = false;

                    //update the objects with whatever is in the dialog
                    //getting the values from the dialog itself
                    titleClean = tv_cleanName.getText().toString().trim();
                    title = nameEditText.getText().toString().trim();

                    // A blank name, or a name that reduces to nothing once reserved words are
                    // removed, blocks saving. Both cases show the same message.
                    if(title.equals("")) {
                        Toast.makeText(ctx, getString(R.string.error_clean_name_required), Toast.LENGTH_SHORT).show();
                    } else if (titleClean.equals("")){
                        Toast.makeText(ctx, getString(R.string.error_clean_name_required), Toast.LENGTH_SHORT).show();
                    } else {
                        //the input is valid, so the dialog can be closed
                        wantToCloseDialog = true;

                        // The switches map to 0 or 1 for the have and need columns. They are reset
                        // first so values from an earlier save do not carry over.
                        availability = 0;
                        needability = 0;
                        if (haveSwitch.isChecked()) {availability = 1;}
                        if (needSwitch.isChecked()) {needability = 1;}

                        //retrieve checked items from listview and store each one as a reserved word
                        //also remove the un-selected words from the reserved words table.
                        reservedWords = getReservedWords();
                        // Both lists are read from the current check state before saving, and
                        // insertOrUpdateInventory expects both to be set.
                        nonReservedWords = getNonReservedWords();

                        //title is required
                        if (!title.equals("")) {
                            //these dialogs are only used to create/edit objects
                            wantToCloseDialog = insertOrUpdateInventory(idInv);
                        }
                    }

                    //close the dialog once the insert/update is done.
                    if (wantToCloseDialog) {
                        // The dialog is dismissed only after the write has run.
                        d.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ctx = getActivity();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle);
        // This is the recipe text for new items. In edit mode it is replaced by the stored recipe,
        // which may be null.
        recipe = getString(R.string.recipe_no_link);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        // The widgets below come from this view, which the builder is handed at the end.
        rootView = inflater.inflate(R.layout.dialog_item_add, null, false);
        nameEditText = (EditText) rootView.findViewById(R.id.editText1);
        tv_recipe = (TextView) rootView.findViewById(R.id.recipe_title);
        tv_cleanName = (TextView) rootView.findViewById(R.id.clean_name);
        tv_add_keywords = (TextView) rootView.findViewById(R.id.tv_add_keywords);
        haveSwitch = (Switch) rootView.findViewById(R.id.editText2);
        needSwitch = (Switch) rootView.findViewById(R.id.editText3);
        lv_reserved = (ListView) rootView.findViewById(R.id.listview_reserved_words);

        Bundle args = getArguments();

        // Arguments present means edit mode. idInv keeps the row id so saving updates instead of
        // inserting. For new items it stays 0, which insertOrUpdateInventory treats as insert.
        if (args != null) {
            dialogTitle = getString(R.string.update_item);
            idInv = args.getLong("INVENTORYID");

            Cursor c = getContext().getContentResolver().query(ContentUris.withAppendedId(InventoryContract.InventoryEntry.CONTENT_URI,
                    idInv), null, null, null, null);

            if (c.moveToFirst()) {

                // Any nonzero have or need value shows as switched on.
                int haveInv = c.getInt(c.getColumnIndex("have"));
                int needInv = c.getInt(c.getColumnIndex("need"));
                title = c.getString(c.getColumnIndex("name"));
                recipe = c.getString(c.getColumnIndex("recipe"));

                //display it in the dialog
                nameEditText.setText(title);

                //hide the recipe label when the item has no recipe
                if((recipe == null) || (recipe.isEmpty())) {
                    tv_recipe.setVisibility(View.GONE);
                } else {
                    tv_recipe.setText(recipe);
                }

                if(haveInv == 0) {
                    haveSwitch.setChecked(false);
                } else {
                    haveSwitch.setChecked(true);
                }

                if(needInv == 0) {
                    needSwitch.setChecked(false);
                } else {
                    needSwitch.setChecked(true);
                }

                // Clean name: lowercase, drop periods, then "other number" characters such as
                // vulgar fractions, then ASCII punctuation and digits. For example, "½ lb. Butter"
                // becomes "lb butter".
                titleClean = title.toLowerCase().trim().replaceAll("\\.", "");
                titleClean = titleClean.replaceAll("\\p{No}", "");
                titleClean = titleClean.replaceAll("\\p{Punct}|\\d", "").trim();
                Log.v("BuyCookEat",titleClean);

                // splitting by one or more spaces
                String [] splitStr = titleClean.split("\\s+");
                // Each word becomes one checkable row. getReservedWords indexes reserved_list by
                // list position, so this list and the adapter must come from the same split. An
                // empty clean name splits to one empty string, giving one blank row.
                reserved_list = new ArrayList<String>(Arrays.asList(splitStr));

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.simple_list_item_multiple_choice_edited, reserved_list);

                //allow multiple elements to be selected
                lv_reserved.setAdapter(arrayAdapter);
                lv_reserved.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                //display the updated name in the dialog
                titleClean = updateCleanName(titleClean);
                tv_cleanName.setText(titleClean);

                String [] itemsWord = new String[arrayAdapter.getCount()];
                Uri baseUriWord = InventoryContract.WordEntry.CONTENT_URI;
                String mSelectionClauseWord ;
                String [] mSelectionArgs = {""};
                Cursor cWord;

                // Each word is looked up in the word table, one query per word. A hit shows it
                // checked, so words already reserved appear chosen.
                for(int i = 0; i<arrayAdapter.getCount(); i++){
                    itemsWord[i] = arrayAdapter.getItem(i);
                    mSelectionClauseWord = "word = ?";
                    mSelectionArgs[0] = itemsWord[i];
                    cWord = getContext().getContentResolver().query(baseUriWord, null, mSelectionClauseWord, mSelectionArgs, null);

                    if (cWord.moveToFirst()) {
                        //has it - display it as checked
                        lv_reserved.setItemChecked(i, true);
                    } else {
                        //doesn't have it yet - display it as un-checked
                        lv_reserved.setItemChecked(i, false);
                    }
                    //close for each position
                    cWord.close();
                }
            }
            c.close();
        } else {
            dialogTitle = getString(R.string.add_item);

            //a new item has no keywords or recipe to show yet
            tv_add_keywords.setVisibility(View.GONE);
            tv_recipe.setVisibility(View.GONE);

            //automatically check "My Kitchen" and "Shopping List"
            //depending on which title is visible in the toolbar - MainActivity.
            String toolbarTitle = ((MainActivity)getActivity()).getSupportActionBar().getTitle().toString();

            if(toolbarTitle.equals(getString(R.string.menu_in_my_kitchen))) {
                haveSwitch.setChecked(true);
                needSwitch.setChecked(false);
            } else if (toolbarTitle.equals(getString(R.string.menu_shopping_list))) {
                haveSwitch.setChecked(false);
                needSwitch.setChecked(true);
            } else {
                // any other screen
                haveSwitch.setChecked(false);
                needSwitch.setChecked(false);
            }
        }

        // The word list is rebuilt on every edit of the name. Checks are recalculated from the
        // word table, so unsaved checks made earlier are lost.
        nameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                title = nameEditText.getText().toString().trim();
                // The keywords label is shown once the name is non-empty and is not hidden again
                // here.
                if (title.length() != 0) {tv_add_keywords.setVisibility(View.VISIBLE);}

                // gets the latest clean name & sets word list
                String titleClean = title.toLowerCase().trim().replaceAll("\\.", "")
                        .replaceAll("\\p{No}", "").replaceAll("\\p{Punct}|\\d", "").trim();
                Log.v("BuyCookEat",titleClean);

                // splitting by one or more spaces
                String [] splitStr = titleClean.split("\\s+");
                // splitStr is taken before updateCleanName runs. So the list shows every word,
                // including reserved ones, while the label shows the name without them.
                titleClean = updateCleanName(titleClean);
                tv_cleanName.setText(titleClean);
                reserved_list = new ArrayList<String>(Arrays.asList(splitStr));

                // this one will check for reserved words being in title & sets the checked items accordingly
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.simple_list_item_checked_edited, reserved_list);
                lv_reserved.setAdapter(arrayAdapter);

                // have to get the words from each position in the listview & check for them in the
                // database! - this code makes the checked & un-checked items display properly.
                String [] itemsWord = new String[arrayAdapter.getCount()];
                Uri baseUriWord = InventoryContract.WordEntry.CONTENT_URI;
                String mSelectionClauseWord ;
                String [] mSelectionArgs = {""};
                Cursor cWord;

                for(int i = 0; i<arrayAdapter.getCount(); i++){
                    itemsWord[i] = arrayAdapter.getItem(i);
                    mSelectionClauseWord = "word = ?";
                    mSelectionArgs[0] = itemsWord[i];
                    cWord = getContext().getContentResolver().query(baseUriWord, null, mSelectionClauseWord, mSelectionArgs, null);

                    if (cWord.moveToFirst()) {
                        //has it - display it as checked
                        lv_reserved.setItemChecked(i, true);
                    } else {
                        //doesn't have it yet - display it as un-checked
                        lv_reserved.setItemChecked(i, false);
                    }
                    //close for each position
                    cWord.close();
                }
            }
        });

        //altering clean name when user clicks on checkboxes of the reserved words
        lv_reserved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Recomputes the shown clean name from the typed name minus the currently checked
            // words only. It does not consult the word table, so unchecking a stored word brings
            // it back in the label before saving.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setSelected(true);
                String curName;
                ArrayList<String> resWords = getReservedWords();
                Log.v("BuyCookEat", resWords.toString());

                //clean up the current title
                curName = nameEditText.getText().toString();
                // Same cleanup as the other clean-name paths; keep all of them in step.
                curName = curName.toLowerCase().trim().replaceAll("\\.", "")
                        .replaceAll("\\p{No}", "").replaceAll("\\p{Punct}|\\d", "").trim();

                // Each word is used as a regex wrapped in \b. The words come from the cleaned
                // list, so they hold no ASCII punctuation or digits.
                for(int word = 0; word < resWords.size(); word++) {
                    String currentWord = resWords.get(word).toLowerCase();
                    //remove the word, then trim what's left (for leading & trailing spaces)
                    curName = curName.replaceAll("\\b" + currentWord + "\\b", "").trim();
                }

                //removing a word from the middle of the title leaves a double space
                curName = curName.replaceAll(" +", " ");
                //update the displayed clean name
                tv_cleanName.setText(curName);
            }

        });

        // The empty listener only makes the positive button exist; its real handler is installed
        // in onResume.
        builder.setTitle(dialogTitle).setView(rootView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    //helper functions for the checked items of the listview
    protected ArrayList<String> getReservedWords() {
        ArrayList<String> names = new ArrayList<>();
        // List position i maps to reserved_list.get(i).
        for (int i = 0; i < lv_reserved.getCount(); i++) {
            if(lv_reserved.isItemChecked(i)) {
                names.add(reserved_list.get(i));
            }
        }
        return names;
    }

    /**
     * The complement of getReservedWords: together they cover every list position exactly once.
     */
    protected ArrayList<String> getNonReservedWords() {
        ArrayList<String> nonReservedWords = new ArrayList<>();
        for (int i = 0; i < lv_reserved.getCount(); i++) {
            if(!lv_reserved.isItemChecked(i)) {
                //remove these from the db, if necessary
                nonReservedWords.add(reserved_list.get(i));
            }
        }
        return nonReservedWords;
    }

    /**
     * Returns the name, cleaned like the other paths, minus every word in the word table. If the
     * table holds "cups", "2 Cups Flour" gives "flour". Cleaning an already cleaned name gives the
     * same result.
     */
    private String updateCleanName(String name) {

        Cursor curResWords = getContext().getContentResolver().query(
                InventoryContract.WordEntry.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        int wordIndex;
        ArrayList<String> arrResWords = new ArrayList<String>();

        //move cursor to first position
        curResWords.moveToFirst();

        // On an empty cursor, isAfterLast is already true, so nothing is read.
        while (!curResWords.isAfterLast()) {
            //store the reserved words in an array_list
            wordIndex = curResWords.getColumnIndex("word");
            arrResWords.add(curResWords.getString(wordIndex));
            curResWords.moveToNext();
        }

        curResWords.close();
        String itemName = name;
        //clean up the name
        itemName = itemName.toLowerCase().trim().replaceAll("\\.", "").
                replaceAll("\\p{No}", "");
        itemName = itemName.toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");

        for(int word = 0; word < arrResWords.size(); word++) {
            //remove the reserved word
            String currentWord = arrResWords.get(word).toLowerCase();
            itemName = itemName.replaceAll("\\b" + currentWord + "\\b", "");
        }

        // Removing a middle word leaves a double space, which is collapsed here: "red hot chili"
        // minus "hot" gives "red chili".
        itemName = itemName.trim().replaceAll(" +", " ");
        return itemName;
    }

    /**
     * The order matters. The word table is written first, then every item is re-cleaned, then this
     * item's clean name is computed against the updated table, and only then is the row written.
     * On an SQL error it shows a toast and returns false, so the dialog stays open.
     */
    private boolean insertOrUpdateInventory(long idInv) {

        try {
            if(reservedWords.size()>0) {
                for (int i=0; i < reservedWords.size(); i++) {
                    ContentValues valuesResWords = new ContentValues(1);
                    valuesResWords.put("word", reservedWords.get(i));
                    ctx.getContentResolver().insert(InventoryContract.WordEntry.CONTENT_URI, valuesResWords);
                }
            }

            // Unchecked words are deleted so they stop being stripped from names.
            if(nonReservedWords.size()>0) {
                for (int i=0; i < nonReservedWords.size(); i++) {
                    String[] nonResWord = { nonReservedWords.get(i) };
                    String mSelectionClauseWord = "word = ?";
                    ctx.getContentResolver().delete(InventoryContract.WordEntry.CONTENT_URI, mSelectionClauseWord, nonResWord);
                }
            }

            // refresh the clean names of all inventory items
            updateCleanName();

            ContentValues values = new ContentValues(1);
            values.put("name", title);

            // This local shadows the field, so the saved clean name is recomputed from title
            // rather than taken from the label.
            String titleClean = updateCleanName(title);
            values.put("cleanname", titleClean);

            // add to inventory table
            values.put("have", availability);
            values.put("need", needability);
            values.put("recipe", recipe);

            // 0 marks a new item, because idInv is set only from the arguments in edit mode.
            if(idInv == 0L) {
                ctx.getContentResolver().insert(InventoryContract.InventoryEntry.CONTENT_URI, values);
            } else {
                ctx.getContentResolver().update(ContentUris.withAppendedId(InventoryContract.InventoryEntry.CONTENT_URI, idInv), values, null, null);
            }
            return true;
        } catch(SQLException ex) {
            Toast.makeText(ctx, "Error encountered.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //helper function to update all names in inventory, when it's modified
    public void updateCleanName() {

        // Recomputes cleanname for every inventory row from its name and the current word table,
        // with one update per row.
        Cursor cur = getContext().getContentResolver().query(InventoryContract.InventoryEntry.CONTENT_URI,
                null, null, null, null);

        Cursor curResWords = getContext().getContentResolver().query(InventoryContract.WordEntry.CONTENT_URI,
                null, null, null, null);

        int wordIndex;
        ArrayList<String> arrResWords = new ArrayList<String>();

        //move cursor to first position
        curResWords.moveToFirst();

        while (!curResWords.isAfterLast()) {
            //store the reserved words in an array_list
            wordIndex = curResWords.getColumnIndex("word");
            arrResWords.add(curResWords.getString(wordIndex));
            curResWords.moveToNext();
        }

        String itemName;
        long idCur;

        // An empty inventory skips the loop.
        if (cur != null && cur.moveToFirst()) {
            do {
                idCur = cur.getLong(cur.getColumnIndex("_id"));
                itemName = cur.getString(cur.getColumnIndex("name"));

                //clean up the name
                itemName = itemName.toLowerCase().trim().replaceAll("\\.", "").
                        replaceAll("\\p{No}", "");
                itemName = itemName.toLowerCase().trim().replaceAll("\\p{Punct}|\\d", "");

                for(int word = 0; word < arrResWords.size(); word++) {
                    //remove the reserved word
                    String currentWord = arrResWords.get(word).toLowerCase();
                    itemName = itemName.replaceAll("\\b" + currentWord + "\\b", "");
                }

                itemName = itemName.trim().replaceAll(" +", " ");

                ContentValues values = new ContentValues(1);
                //update edits
                values.put("cleanname", itemName);
                getContext().getContentResolver().update(ContentUris.withAppendedId(InventoryContract.InventoryEntry.CONTENT_URI,
                        idCur), values, null, null);

            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        curResWords.close();
    }
}
