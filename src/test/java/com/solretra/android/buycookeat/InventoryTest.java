/*
 * Robolectric tests of the inventory screens of MainActivity. They cover narrowing by list and
 * name box, the add and edit item dialog with its checks and reserved word choice, the have and
 * need icons with their follow-up dialog and auto preferences, deletion under both sort orders,
 * and the recipe filter dialog. Each test seeds rows straight into the provider and starts the
 * activity. It then waits on ListView texts or database rows, because the loaders deliver
 * asynchronously. Preferences are set by writing the "MyPrefs" file, which is also where the
 * filter dialog saves its choice.
 */
package com.solretra.android.buycookeat;

import static com.solretra.android.buycookeat.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    @Test
    public void listsShowTheirRowsAndTheNameBoxNarrowsThem() {
        insertItem("Milk", 1, 0, "none");
        insertItem("Eggs", 0, 1, "none");
        insertItem("Rice", 1, 1, "none");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        assertEquals("Full list", activity.getSupportActionBar().getTitle());
        // The full list is shown sorted by name, not in insertion order.
        assertShows(list, R.id.name, "Eggs", "Milk", "Rice");

        ((EditText) activity.findViewById(R.id.nameEditText)).setText("i");
        // The name box keeps rows whose names contain the text: "i" keeps Milk and Rice but not
        // Eggs.
        assertShows(list, R.id.name, "Milk", "Rice");

        drawer(activity, R.id.menu_have);
        list = (ListView) activity.findViewById(R.id.list_view_inventory);
        assertEquals("In my kitchen", activity.getSupportActionBar().getTitle());
        // The kitchen shows rows with have = 1, Milk and Rice; the shopping list below shows need
        // = 1, Eggs and Rice.
        assertShows(list, R.id.name, "Milk", "Rice");

        drawer(activity, R.id.menu_shoppinglist);
        list = (ListView) activity.findViewById(R.id.list_view_inventory);
        assertShows(list, R.id.name, "Eggs", "Rice");
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("gg");
        assertShows(list, R.id.name, "Eggs");
    }

    private static AlertDialog dialog(MainActivity activity, String tag) {
        // The dialogs are DialogFragments found by tag; getDialog only returns a dialog once the
        // fragment has been shown.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void save(AlertDialog dialog) {
        // The click runs the dialog's own positive handler; the checks below show that a refused
        // save leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addItemRefusesEmptyAndExistingNamesAndSavesANewOneWithItsReservedWords() {
        insertItem("Milk", 1, 0, "none");
        MainActivity activity = start();
        drawer(activity, R.id.menu_shoppinglist);
        toolbarAction(activity, R.id.add_item);
        AlertDialog dialog = dialog(activity, "AddItemDialog");
        // Opened from the shopping list, the item is preset as needed, not had.
        assertEquals(false, ((Switch) dialog.findViewById(R.id.editText2)).isChecked());
        assertEquals(true, ((Switch) dialog.findViewById(R.id.editText3)).isChecked());

        save(dialog);
        // With no name the clean name is empty, and the save is refused with that message.
        assertEquals(activity.getString(R.string.error_clean_name_required), ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) dialog.findViewById(R.id.editText1);
        name.setText("Milk");
        save(dialog);
        // A name already in the table is refused, and the dialog stays open for correction.
        assertEquals(activity.getString(R.string.error_name_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(true, dialog.isShowing());

        name.setText("2 Cups Flour");
        ListView words = (ListView) dialog.findViewById(R.id.listview_reserved_words);
        // Typing lists the name's words in lower case as candidate reserved words: "2 Cups Flour"
        // offers "cups" and "flour", without the number.
        assertShows(words, R.id.checkedTextView, "cups", "flour");
        // Checking "cups" marks it reserved, which leaves "flour" as the clean name.
        clickRow(words, 0);
        assertEquals("flour", ((android.widget.TextView) dialog.findViewById(R.id.clean_name)).getText().toString());
        save(dialog);
        assertEquals(false, dialog.isShowing());
        // Saved with have 0 and need 1 as preset on the shopping list, and "cups" is now in the
        // reserved word table.
        assertEquals(Arrays.asList("2 Cups Flour|flour|0|1|none"), items("name = ?", "2 Cups Flour"));
        assertEquals(Arrays.asList("cups"), words());

        // The clean name is checked too: "Flour" cleans to the saved item's "flour".
        toolbarAction(activity, R.id.add_item);
        dialog = dialog(activity, "AddItemDialog");
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Flour");
        save(dialog);
        assertEquals(activity.getString(R.string.error_clean_name_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowEditsIt() {
        insertItem("Milk", 1, 0, "none");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        shownRows(list, R.id.name, 1);
        // Tapping a row opens the same dialog tag, filled from that row.
        clickRow(list, 0);
        AlertDialog dialog = dialog(activity, "AddItemDialog");
        EditText name = (EditText) dialog.findViewById(R.id.editText1);
        assertEquals("Milk", name.getText().toString());
        assertEquals(true, ((Switch) dialog.findViewById(R.id.editText2)).isChecked());

        name.setText("Oat Milk");
        ((Switch) dialog.findViewById(R.id.editText3)).setChecked(true);
        save(dialog);
        // Still a single row: the edit changes that row, with its clean name derived in lower case
        // from the new name and need set from the switch.
        assertEquals(Arrays.asList("Oat Milk|oat milk|1|1|none"), items(null));
        assertShows(list, R.id.name, "Oat Milk");
    }

    private static void setPreference(String key, Object value) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the next tap already
        // sees the value.
        SharedPreferences.Editor editor = context().getSharedPreferences("MyPrefs", 0).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * These confirmation dialogs are support-library AlertDialogs, unlike the framework dialogs
     * the DialogFragments above return.
     */
    private static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void haveAndNeedIconsMoveTheOtherFlagByPreferenceOrByTheDialog() {
        long milk = insertItem("Milk", 1, 0, "none");
        long eggs = insertItem("Eggs", 1, 0, "none");
        long rice = insertItem("Rice", 0, 1, "none");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        // Rows show in name order: Eggs, Milk, Rice.
        shownRows(list, R.id.name, 3);

        // Without the auto preference the dialog decides: Eggs (row 0) and Milk (row 1) leave the kitchen.
        row(list, 0).findViewById(R.id.have).performClick();
        idle();
        // Positive puts Eggs on the shopping list as it leaves the kitchen: have 0, need 1.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Eggs|eggs|0|1|none"), items("_id = " + eggs));
        // Waits for the list to reload after the Eggs change, so row 1 is Milk again before it is
        // tapped.
        waitUntil("reload", () -> items("_id = " + milk).equals(Arrays.asList("Milk|milk|1|0|none")) && list.getChildCount() == 3);
        row(list, 1).findViewById(R.id.have).performClick();
        idle();
        // Negative only clears have; need stays 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Milk|milk|0|0|none"), items("_id = " + milk));

        // With auto kitchen on, Rice (row 2) bought from the list comes into the kitchen.
        setPreference("autoKitchenKey", true);
        // Tapping need on a needed row clears need and, with autoKitchenKey on, sets have without
        // asking.
        row(list, 2).findViewById(R.id.need).performClick();
        idle();
        assertEquals(Arrays.asList("Rice|rice|1|0|none"), items("_id = " + rice));
        // With auto shopping on, Rice leaving the kitchen goes on the list.
        setPreference("autoShoppingKey", true);
        // The Rice update reloads the list; the tap waits until all three rows are laid out again.
        waitUntil("reload", () -> list.getChildCount() == 3);
        row(list, 2).findViewById(R.id.have).performClick();
        idle();
        assertEquals(Arrays.asList("Rice|rice|0|1|none"), items("_id = " + rice));
    }

    @Test
    public void deleteRemovesTheRowOrUnderTheCleanSortEveryRowOfItsCleanName() {
        insertItem("Milk", 1, 1, "none");
        insertItem("Fresh Milk", 0, 1, "Pancakes");
        insertItem("Rice", 0, 1, "none");
        insertItem("Fresh", 0, 1, "none");
        // Reserving "fresh" gives Fresh an empty clean name and Fresh Milk the clean name "milk",
        // which the clean sort groups on later.
        insertWords("fresh");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        // Name order puts Rice at row 3.
        assertShows(list, R.id.name, "Fresh", "Fresh Milk", "Milk", "Rice");

        row(list, 3).findViewById(R.id.delete).performClick();
        idle();
        // Negative cancels the delete, and all four rows remain.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, items(null).size());
        row(list, 3).findViewById(R.id.delete).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only Rice is gone; items() lists rows by _id.
        assertEquals(Arrays.asList("Milk", "Fresh Milk", "Fresh"), names(items(null)));

        setPreference("sortInvKey", "Item Name (Clean)");
        drawer(activity, R.id.menu_shoppinglist);
        ListView cleanList = (ListView) activity.findViewById(R.id.list_view_inventory);
        // The shopping list grouped by clean name: "" (Fresh) and "milk" (Milk, Fresh Milk).
        assertShows(cleanList, R.id.name, "", "milk");
        // Row 1 is the milk group, and deleting it removes every row with that clean name, Milk
        // and Fresh Milk, leaving Fresh.
        row(cleanList, 1).findViewById(R.id.delete).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Fresh"), names(items(null)));
    }

    @Test
    public void filterShowsOneRecipesRowsAndSavesTheChoice() {
        insertItem("Milk", 1, 0, "none");
        insertItem("Flour", 0, 1, "Pancakes");
        insertItem("Eggs", 1, 1, "Pancakes");
        insertItem("Rice", 0, 1, "Risotto");
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        shownRows(list, R.id.name, 4);

        toolbarAction(activity, R.id.filter_item);
        AlertDialog dialog = dialog(activity, "fragment_edit_name");
        Spinner recipes = (Spinner) dialog.findViewById(R.id.lv_recipes);
        recipes.setSelection(MyPreferencesFragment.getIndex(recipes, "Pancakes"));
        Spinner sort = (Spinner) dialog.findViewById(R.id.spinner1);
        sort.setSelection(MyPreferencesFragment.getIndex(sort, "In your Kitchen?"));
        save(dialog);
        // Closed, the dialog leaves the screen, so a recreated activity does not show it again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        // Milk (none) and Rice (Risotto) are filtered out, leaving the two Pancakes rows.
        assertShows(list, R.id.name, "Flour", "Eggs");
        SharedPreferences preferences = context().getSharedPreferences("MyPrefs", 0);
        assertEquals("Pancakes", preferences.getString("filterRecKey", null));
        assertEquals("In your Kitchen?", preferences.getString("sortInvKey", null));
    }

    private static List<String> names(List<String> rows) {
        // Keeps the text before the first "|", which is the name column in the items() format.
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }
}
