/*
 * Shows inventory rows (name, clean name, recipe, have, need, _id) as list items with have and
 * need toggle icons and a delete icon, and writes user changes back through the content resolver.
 * bindView copies the current row into adapter fields and attaches new click listeners that
 * capture that row's id, have and need at bind time. Tapping have or need either applies a paired
 * change to the other flag at once, when the matching auto preference in MyPrefs is on, or opens
 * showConfirmationDialog with a situation code whose button picks the final pair. Have/need writes
 * go through performUpdate; it and the delete both touch every row sharing the clicked row's clean
 * name when the sort preference is "Item Name (Clean)", and only the clicked row otherwise.
 */
package com.solretra.android.buycookeat;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract.InventoryEntry;

/**
 * The view fields are overwritten on every bindView call, so between calls they point at the views
 * of the most recently bound row, which is what setColors acts on.
 */
public class InventoryCursorAdapter extends CursorAdapter {

    /**
     * Overwritten per bound row; listeners receive copies of these values, so a click uses its own
     * row's data rather than whatever was bound last.
     */
    private int have;
    private int need;
    private Long itemId;
    private TextView name_textview;
    private ImageView delete_img;
    private TextView recipe_textview;
    private ImageView have_switch;
    private ImageView need_switch;
    private Cursor mCursor;
    private Context mContext;
    private int cNeed;
    private int cHave;
    private Uri itemUri;
    String name, cleanName;
    String recipe;
    /**
     * Both are compared with equals() in bindView, so they must be non-null; the menu item decides
     * which toggle is hidden and the recipe decides whether the clean name can be shown.
     */
    String mSelRecipe, mMenuItem;

    /**
     * Flags 0 means the adapter neither auto-requeries nor registers a content observer; the
     * caller supplies new cursors when data changes.
     */
    public InventoryCursorAdapter(final Context context, final Cursor cursor, String menuItem, String currentRecipe) {
        super(context, cursor, 0);
        mContext = context;
        mCursor = cursor;
        mMenuItem = menuItem;
        mSelRecipe = currentRecipe;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row itself; CursorAdapter calls
        // bindView after this to fill it.
        return LayoutInflater.from(context).inflate(R.layout.list_item_have, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        name_textview = (TextView) view.findViewById(R.id.name);
        recipe_textview = (TextView) view.findViewById(R.id.recipe);
        have_switch = (ImageView) view.findViewById(R.id.have);
        need_switch = (ImageView) view.findViewById(R.id.need);
        delete_img = (ImageView) view.findViewById(R.id.delete);

        // In the shopping list the have icon is hidden, and in the kitchen list the need icon is
        // hidden; since mMenuItem is fixed for the adapter, recycled rows always get the same
        // treatment.
        if (mMenuItem.equals(mContext.getString(R.string.menu_shopping_list))) {
            have_switch.setVisibility(View.INVISIBLE);
        } else if (mMenuItem.equals(mContext.getString(R.string.menu_in_my_kitchen))) {
            need_switch.setVisibility(View.INVISIBLE);

            // With need hidden, the have icon is anchored left of the delete icon and aligned on
            // its baseline.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) have_switch.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, delete_img.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, delete_img.getId());

        }

        //Extract properties from cursor
        name = cursor.getString(cursor.getColumnIndex("name"));
        cleanName = cursor.getString(cursor.getColumnIndex("cleanname"));
        recipe = cursor.getString(cursor.getColumnIndex("recipe"));
        have = cursor.getInt(cursor.getColumnIndex("have"));
        need = cursor.getInt(cursor.getColumnIndex("need"));
        itemId = cursor.getLong(cursor.getColumnIndex("_id"));

        // Read on every bind, so a changed sort preference shows on the next rebind without
        // recreating the adapter.
        String selSort = getPrefSelectedSort();

        //Bind Data to Views

        //if selected recipe is ALL or none and sorting is by clean name, show clean name, otherwise, show original name

        if (mSelRecipe.equals("All recipes (No Filter)") || mSelRecipe.equals("none") || mSelRecipe.equals("")) {
            if (selSort.equals("Item Name (Clean)")) {
                name_textview.setText(cleanName);
            } else {
               name_textview.setText(name);
            }
        } else name_textview.setText(name);
            delete_img.setImageResource(R.drawable.delete);
            recipe_textview.setText("Recipe: " + recipe);
        // Zero shows the empty icon and any other value the check icon; setColors instead tests
        // for exactly 1.
        if (have ==0 ) {
            have_switch.setImageResource(R.drawable.close_circle_outline);
        } else {
            have_switch.setImageResource(R.drawable.check_circle_outline);
        }

        if (need == 0) {
            need_switch.setImageResource(R.drawable.cart_off);
        } else {
            need_switch.setImageResource(R.drawable.cart_buy);
        }

        // New listeners are made on each bind so they capture this row's id and flags; a stale
        // value is replaced only when the row is bound again.
        delete_img.setOnClickListener(new DeleteEntryOnClicklistener(itemId));
        have_switch.setOnClickListener(new UpdateHaveEntryOnClicklistener(itemId, have, need));
        need_switch.setOnClickListener(new UpdateNeedEntryOnClicklistener(itemId, have, need));

    }

    /**
     * Asks for confirmation first; the actual delete runs only from the dialog's positive button.
     */
    public class DeleteEntryOnClicklistener implements View.OnClickListener {
        long id;

        public DeleteEntryOnClicklistener(long id) {
            this.id = id;
        }

        @Override
        public void onClick(final View view) {

            // Only BUTTON_POSITIVE deletes; negative or dismissal leaves the data unchanged.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Cursor c;
                    int rowsDeleted = 0;
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //gets prefs
                            String prefSelSort = getPrefSelectedSort();
                            Log.v("inventory_debug", prefSelSort);


                            //Checks the current orderby and deletes everything based on the order by
                            if (prefSelSort.equals("Item Name (Clean)")) {
                                String curCleanName = "";
                                //queries the inventory for the selected item
                                c = mContext.getContentResolver().query(ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, id), null, null, null, null);
                                // The clean name is looked up by id before deleting, since the
                                // delete below selects by clean name rather than by id.
                                if (c.moveToFirst()) {
                                    //if there is  a row, get the clean name
                                    curCleanName = c.getString(c.getColumnIndex("cleanname"));
                                }
                                //closes the cursor
                                c.close();
                                // Deletes everything with that clean name
                                //Define the where clause
                                String selection = "(cleanname = ? )";
                                // Deletes every row with that clean name, so an item shared by
                                // three recipes removes all three rows and rowsDeleted is 3.
                                String[] selectionArgsDel = {curCleanName};
                                //Execute delete query against the position of selected item using the clean name
                                rowsDeleted = mContext.getContentResolver().delete(InventoryEntry.CONTENT_URI, selection, selectionArgsDel );
                            } else {
                                // Delete specific entry
                                rowsDeleted = mContext.getContentResolver().delete(ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, id), null, null);
                            }
                            // Any non-zero count, one row or many, gives the same message.
                            if (rowsDeleted != 0) {
                                Snackbar.make(view, "Item(s) deleted", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                            } else {
                                Snackbar.make(view, "No item deleted", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //Do nothing
                            break;
                    }
                }
            };

            // The themed wrapper applies MyAlertDialogStyle to the dialog without changing the
            // adapter's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.MyAlertDialogStyle));
            builder.setMessage(R.string.confirm_del).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();


        }
    }

    /**
     * Toggles the have flag of one item and sets the need flag to match, directly or via a
     * confirmation dialog.
     */
    public class UpdateHaveEntryOnClicklistener implements View.OnClickListener {
        long id;
        int have;
        int need;
        int newHave;
        int newNeed;

        public UpdateHaveEntryOnClicklistener(long id, int have, int need) {
            this.id = id;
            this.have = have;
            this.need = need;
        }

        @Override
        public void onClick(final View view) {

            Log.v("inventory_debug", id+"");
            Log.v("inventory_debug", have+"");
            Log.v("inventory_debug", need+"");

            // Read at click time, so a preference change applies to the next tap without
            // rebinding.
            boolean autoShopList = chkPrefShop();

            Log.v("inventory_debug", id + "onclickhavebutton");

            // Have 1 becomes 0; with auto shopping on, need becomes 1 (item runs out, goes on the
            // list). Have 0 becomes 1 and auto sets need to 0.
            if (have == 1) {
                newHave = 0;

                // Situation 2 means have was turned off; the unchanged need is passed along,
                // though the dialog sets both values itself.
                if (!(autoShopList)) {
                    Log.v("inventory_debug", newHave + " " + need);
                    //Ask if the user would like to remove from shopping list
                    showConfirmationDialog(2, newHave, need, id);
                    // Return here because the dialog is non-blocking; its button listener performs
                    // the update later.
                    return;
                } else {
                    newNeed = 1;
                }

            } else {
                newHave = 1;

                if (!(autoShopList)) {
                    Log.v("inventory_debug", newHave + " " + need);
                    //Ask if the user would like to keep the item in the shopping list
                    showConfirmationDialog(1, newHave, need, id);
                    return;
                } else {
                    newNeed = 0;
                }

            }

            //The shopping list is updated automatically, perform the update here
            int numUpdated = performUpdate(newHave, newNeed, id);

            // More than one row can change when clean-name sort makes performUpdate match several
            // rows, e.g. "3 items updated".
            if (numUpdated != 0) {
                if (numUpdated == 1) {
                    Snackbar.make(view, "1 Item updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();

                } else {
                    Snackbar.make(view, numUpdated + " items updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }

            } else {
                Snackbar.make(view, "No item updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }

        }
    }

    /**
     * Mirror of the have listener: toggles need and sets have to match, directly or via a
     * confirmation dialog.
     */
    public class UpdateNeedEntryOnClicklistener implements View.OnClickListener {
        int newHave;
        int newNeed;
        long id;
        int have;
        int need;

        public UpdateNeedEntryOnClicklistener(long id, int have, int need) {
            this.id = id;
            this.have = have;
            this.need = need;
        }

        @Override
        public void onClick(final View view) {

            boolean autoKitchList = chkPrefKitch();

            Log.v("inventory_debug", id + "onclickneedbutton");

            // Need 1 becomes 0; with auto kitchen on, have becomes 1 (item bought). Need 0 becomes
            // 1 and auto sets have to 0.
            if (need == 1) {
                newNeed = 0;

                // Situation 4 means need was turned off; situation 3 below means need was turned
                // on.
                if (!(autoKitchList)) {
                    //Ask if the user would like the item in the kitchen list
                    showConfirmationDialog(4, have, newNeed, id);
                    return;
                } else {
                    newHave = 1;
                }

            } else {
                newNeed = 1;

                if (!(autoKitchList)) {
                    //Ask if the user would like the item in the kitchen list
                    showConfirmationDialog(3, have, newNeed, id);
                    return;
                } else {
                    newHave = 0;
                }

            }

            //The kitchen list is updated automatically, perform the update here
            int numUpdated = performUpdate(newHave, newNeed, id);

            // Unlike the have listener, the message does not report how many rows changed.
            if (numUpdated != 0) {
                Snackbar.make(view, "Item updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            } else {
                Snackbar.make(view, "No item updated", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
    }

    /**
     * Situation codes: 1 have turned on, 2 have turned off, 3 need turned on, 4 need turned off.
     * Every case of both button branches sets both values, so the passed newHave and newNeed
     * remain only for a code outside 1 to 4.
     */
    public void showConfirmationDialog(final int situation, final int newHave, final int newNeed, final long idInv) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            //Situation determines which alert was shown and so the action on button click
            public void onClick(DialogInterface dialog, int which) {
                //checks which button is clicked
                int newHaveConfirm = newHave;
                int newNeedConfirm = newNeed;
                Log.v("inventory_debug", newHaveConfirm + " " + newNeedConfirm);
                Log.v("inventory_debug", idInv + "showconfirmationdialog");

                switch (which) {
                    //if yes button, add or keep the item in the other list
                    case DialogInterface.BUTTON_POSITIVE:
                        // Positive ("Add/Keep in" the other list): 4 gives have 1 need 0, 3 gives
                        // 1 and 1, 2 gives 0 and 1, 1 gives 1 and 1.
                        switch (situation) {
                            case 4:
                                //If need is clicked this allow update to happen
                                newHaveConfirm = 1;
                                newNeedConfirm = 0;
                                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                                break;
                            case 3:
                                //If need is clicked this allow update to happen
                                newHaveConfirm = 1;
                                newNeedConfirm = 1;
                                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                                break;
                            case 2:
                                //If have is clicked this allows update to happen
                                newHaveConfirm = 0;
                                newNeedConfirm = 1;
                                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                                break;
                            case 1:
                                newHaveConfirm = 1;
                                newNeedConfirm = 1;
                                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                                break;
                        }
                        Log.v("inventory_debug", newHaveConfirm + " " + newNeedConfirm);
                        // On success the positive branch shows nothing; a toast appears only when
                        // no row changed.
                        int numUpdated = performUpdate(newHaveConfirm, newNeedConfirm, idInv);
                        if (numUpdated == 0) {
                            Toast.makeText(mContext, "No rows updated" + numUpdated, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    // Negative ("Leave out of" the other list): 4 gives have 0 need 0, 3 gives 0
                    // and 1, 2 gives 0 and 0, 1 gives 1 and 0.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //in this case update have and need according for both all possbile situations
                        switch (situation) {
                            case 4:
                                //If need is clicked
                                newHaveConfirm = 0;
                                newNeedConfirm = 0;
                                Log.v("inventory_debug", newNeedConfirm + " " + newHaveConfirm + " case 4");
                                break;
                            case 3:
                                //If need is clicked
                                newHaveConfirm = 0;
                                newNeedConfirm = 1;
                                Log.v("inventory_debug", newNeedConfirm + " " + newHaveConfirm + " case 3");
                                break;
                            case 2:
                                //If have is clicked
                                newHaveConfirm = 0;
                                newNeedConfirm = 0;
                                Log.v("inventory_debug", newNeedConfirm + " " + newHaveConfirm + " case 2");
                                break;
                            case 1:
                                newHaveConfirm = 1;
                                newNeedConfirm = 0;
                                Log.v("inventory_debug", newNeedConfirm + " " + newHaveConfirm + " case 1");
                                break;
                        }

                        // numUpdated, declared in the positive case, is in scope here because all
                        // cases share one switch block; it is assigned before being read.
                        numUpdated = performUpdate(newHaveConfirm, newNeedConfirm, idInv);
                        if (numUpdated != 0) {
                            Toast.makeText(mContext, "Item updated", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "No rows updated " + numUpdated, Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.MyAlertDialogStyle));
        String message = "";
        String list = "";

        // The label names the list the question is about: Kitchen List for need changes (3 and 4),
        // Shopping List for have changes (1 and 2).
        switch (situation) {
            case 4:
                message = "You just removed this item from the Shopping List. Would you like for this item to be in/out of the Kitchen List? \n\n(Want this to be automatic? Change your preferences.)";
                list = "Kitchen List";
                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                break;
            case 3:
                message = "You just added this item to the Shopping List. Would you like for this item to be in/out of the Kitchen List? \n\n(Want this to be automatic? Change your preferences.)";
                list = "Kitchen List";
                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                break;

            case 2:
                message = "You just removed this item from the Kitchen List. Would you like for this item to be in/out of the Shopping List? \n\n(Want this to be automatic? Change your preferences.)";
                list = "Shopping List";
                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                break;
            case 1:
                message = "You just added this item to the Kitchen List. Would you like for this item to in/out of the Shopping List? \n\n(Want this to be automatic? Change your preferences.)";
                list = "Shopping List";
                Log.v("inventory_debug", idInv + "showconfirmationdialog");
                break;
        }

        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setMessage(message).setPositiveButton("Add/Keep in " + list, dialogClickListener)
                .setNegativeButton("Leave out of " + list, dialogClickListener).show();
    }

    /**
     * Writes both have and need in one update and returns the number of rows the provider reports
     * changed; with clean-name sort and three rows sharing the clean name, all three get the same
     * pair and it returns 3.
     */
    public int performUpdate(int valueHave, int valueNeed, long idInventory) {
        //Create Values Object for Update
        Log.v("inventory_debug", valueHave + " " + valueNeed);
        Log.v("inventory_debug", idInventory + "performupdate");

        String prefSelSort = getPrefSelectedSort();

        Log.v("inventory_debug", prefSelSort);

        ContentValues values = new ContentValues();
        values.put("have", valueHave);
        values.put("need", valueNeed);

        int numUpdated;

        //update all ingredients with the same name
        if (prefSelSort.equals("Item Name (Clean)")) {
            String curCleanName = "";

            // The clean name has to be read from the clicked row first because the update below
            // selects by clean name, not by id.
            Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idInventory), null, null, null, null);
            if (c.moveToFirst()) {
                curCleanName = c.getString(c.getColumnIndex("cleanname"));
            }
            c.close();

            String selection = "(cleanname = ? )";
            String[] selectionArgsDel = {curCleanName};

            numUpdated = mContext.getContentResolver().update(InventoryEntry.CONTENT_URI, values, selection, selectionArgsDel);

            //Only update one particular ingredient
        } else {
            // Other sort modes update only the row at this id, so the expected result is 0 or 1.
            numUpdated = mContext.getContentResolver().update(ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idInventory), values, null, null);
        }

        return numUpdated;
    }

    /**
     * Reads the row's current flags and sets the pressed state of the have and need views held in
     * the adapter fields, which are those of the last bound row; a missing row leaves both flags 0
     * and both views unpressed.
     */
    public void setColors(long idInventory) {
        int haveInv = 0;
        int needInv = 0;

        Log.v("inventory_debug", idInventory + "setcolors");

        Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(InventoryEntry.CONTENT_URI, idInventory), null, null, null, null);
        if (c.moveToFirst()) {
            haveInv = c.getInt(c.getColumnIndex("have"));
            needInv = c.getInt(c.getColumnIndex("need"));
        }


        if (haveInv == 1) {
            have_switch.setPressed(true);
        } else {
            have_switch.setPressed(false);
        }

        if (needInv == 1) {
            need_switch.setPressed(true);
        } else {
            need_switch.setPressed(false);
        }

        // The cursor is closed only after the flags are read and applied.
        c.close();

    }

    /**
     * Defaults to false, so without a saved preference the have toggle asks through a dialog.
     */
    public boolean chkPrefShop() {
        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean prefShop = prefs.getBoolean("autoShoppingKey", false);
        return prefShop;
    }

    /**
     * Defaults to false, so without a saved preference the need toggle asks through a dialog.
     */
    public boolean chkPrefKitch() {
        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean prefKitch = prefs.getBoolean("autoKitchenKey", false);
        return prefKitch;
    }

    /**
     * Defaults to "Item Name", so updates and deletes act on single rows until the preference is
     * set to "Item Name (Clean)".
     */
    private String getPrefSelectedSort() {
        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String selectedSort = prefs.getString("sortInvKey", "Item Name");

        return selectedSort;
    }
}
