/*
 * Robolectric tests of the recipe search screen, the ingredient choice dialogs, the actions on a
 * recipe row and the recipe bookmarks. The app sends its searches to the URL in
 * R.string.recipe_search_url. A Java process launched from stubs/RecipeSearchStub.java answers on
 * that URL's port; it is started in @Before when not running and reused across tests. The tests
 * check ingredients in FragmentAddIngredientSearch, wait for result rows, pick row actions by
 * index and inspect the provider's tables. Two lower-level tests drive both ingredient dialogs and
 * both ingredient adapters directly.
 */
package com.solretra.android.buycookeat;

import static com.solretra.android.buycookeat.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solretra.android.buycookeat.data.InventoryContract.RecipeEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** Recipe search, its actions and the bookmarks, against the stand-in in stubs/ on the app's configured port. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSearchTest {

    private static Process service;

    @Before
    public void startService() throws Exception {
        if (service != null) {
            return;
        }
        // Taking the port from the app's own search URL makes the process listen where the app
        // sends its requests.
        int port = Uri.parse(context().getString(R.string.recipe_search_url)).getPort();
        // Runs the source file with the current JVM's java launcher; inheritIO sends the process's
        // output to the test log.
        service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RecipeSearchStub.java",
                String.valueOf(port)).inheritIO().start();
        final Process started = service;
        // Ends the process when the test JVM exits, whichever test last started it.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A successful connect shows the port is listening; try-with-resources closes the
            // socket at once. Retries every 100 ms for up to 60 seconds.
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    fail("The recipe search stand-in did not start");
                }
                Thread.sleep(100);
            }
        }
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Recipe search: check the named ingredients of the kitchen's shown rows, and OK. */
    private static void search(MainActivity activity, int kitchenRows, String... names) {
        // The button opens the ingredient dialog under the tag FragmentAddIngredientSearch.
        activity.findViewById(R.id.button_choose_ingredients).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) dialog(activity, "FragmentAddIngredientSearch").getDialog();
        ListView kitchen = (ListView) dialog.findViewById(R.id.listview_ingredients_choose);
        // The kitchen list shows the clean names of the kitchen rows, so callers pass names in
        // lower case, such as "olive oil".
        List<String> shown = shownRows(kitchen, R.id.checkedTextView, kitchenRows);
        for (String name : names) {
            // Asserting each check right away makes a missed tap fail here instead of showing up
            // later as wrong results.
            clickRow(kitchen, shown.indexOf(name));
            assertEquals(true, ((CheckedTextView) row(kitchen, shown.indexOf(name))).isChecked());
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static MainActivity recipeSearch() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_recipesearch);
        return activity;
    }

    private static ListView recipes(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list_view_recipes);
    }

    /** Taps recipe row 0 and the action at index action of its dialog. */
    private static void recipeAction(MainActivity activity, int action) {
        clickRow(recipes(activity), 0);
        // Actions are the dialog's list items by index. On search results, 0 opens the recipe
        // page, 1 bookmarks and 2 adds ingredients; on bookmarks, 0 opens the page and 1 adds
        // ingredients.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
    }

    @Test
    public void searchListsTheRecipesWithTheChosenIngredients() {
        insertItem("Garlic", 1, 0, "none");
        insertItem("Olive oil", 1, 0, "none");
        insertItem("Eggs", 1, 0, "none");
        insertItem("Milk", 0, 1, "none");
        MainActivity activity = recipeSearch();
        assertEquals("Recipe search", activity.getSupportActionBar().getTitle());

        // Three kitchen rows: Garlic, Olive oil and Eggs; Milk has only need set.
        search(activity, 3, "garlic", "olive oil");
        assertShows(recipes(activity), R.id.recipe_label_textview, "Tomato Pasta");
        assertShows(recipes(activity), R.id.recipe_source_textview, "Stand-in Kitchen");
        // The choice is kept in a static list on RecipeSearchFragment; it is sorted here because
        // its order is not asserted.
        assertEquals(Arrays.asList("garlic", "olive oil"), sorted(RecipeSearchFragment.arrayIngredientsCheck));

        // The shopping list's items not in the kitchen are offered too; a new choice replaces the results.
        activity.findViewById(R.id.button_choose_ingredients).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) dialog(activity, "FragmentAddIngredientSearch").getDialog();
        ListView shoppingList = (ListView) dialog.findViewById(R.id.listview_ingredients_shoplist);
        // Only milk is offered: the shopping list side shows needed items that are not had.
        assertShows(shoppingList, R.id.checkedTextView, "milk");
        clickRow(shoppingList, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertShows(recipes(activity), R.id.recipe_label_textview, "Pancakes");

        // An empty choice sends no search: an empty query would list every recipe.
        search(activity, 3);
        // Twenty idle passes give any search that was sent time to answer; the old results staying
        // shows that none replaced them.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertShows(recipes(activity), R.id.recipe_label_textview, "Pancakes");
    }

    @Test
    public void aStoppedServiceShowsAToast() throws Exception {
        // Stops the shared process and clears the field, so a later test starts it again in
        // @Before.
        service.destroy();
        service.waitFor();
        service = null;
        insertItem("Garlic", 1, 0, "none");
        MainActivity activity = recipeSearch();
        search(activity, 1, "garlic");
        waitUntil("the toast", () -> activity.getString(R.string.search_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed search leaves the results list empty.
        assertEquals(0, recipes(activity).getAdapter().getCount());
    }

    @Test
    public void addIngredientsPutsTheLinesNotInStockOrOnTheListOnTheShoppingList() {
        insertItem("Garlic", 1, 0, "none");
        insertItem("Olive oil", 0, 1, "none");
        // The reserved "g", "cloves" and "tbsp" drop out of clean names, so "200 g pasta" cleans
        // to "pasta".
        insertWords("g", "cloves", "tbsp");
        MainActivity activity = recipeSearch();
        search(activity, 1, "garlic");
        assertShows(recipes(activity), R.id.recipe_label_textview, "Tomato Pasta", "Garlic Butter Rice");

        recipeAction(activity, 2);
        AlertDialog need = (AlertDialog) dialog(activity, "FragmentAddIngredientNeed").getDialog();
        // Select all checks every ingredient line before the dialog filters what is added.
        need.findViewById(R.id.checkbox_select_all).performClick();
        need.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.ingredients_added), ShadowToast.getTextOfLatestToast());
        // "2 cloves garlic" is in stock and "2 tbsp olive oil" on the list already.
        assertEquals(Arrays.asList("200 g pasta|pasta|0|1|Tomato Pasta", "3 tomatoes|tomatoes|0|1|Tomato Pasta",
                "fresh basil|fresh basil|0|1|Tomato Pasta"), items("recipe = ?", "Tomato Pasta"));
    }

    @Test
    public void bookmarkStoresTheRecipeForRecipeBookmarksAndViewOpensItsPage() {
        insertItem("Eggs", 1, 0, "none");
        MainActivity activity = recipeSearch();
        search(activity, 1, "eggs");
        assertShows(recipes(activity), R.id.recipe_label_textview, "Cheese Omelette", "Pancakes", "Banana Bread");

        // Action 1 bookmarks the first result, Cheese Omelette, storing its ingredient lines
        // joined by newlines.
        recipeAction(activity, 1);
        assertEquals(activity.getString(R.string.recipe_bookmarked), ShadowToast.getTextOfLatestToast());
        Cursor c = context().getContentResolver().query(RecipeEntry.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String url = c.getString(c.getColumnIndex("url"));
        assertEquals("Cheese Omelette", c.getString(c.getColumnIndex("label")));
        assertEquals("3 eggs\n50 g cheese\n1 tbsp butter\nsalt\npepper", c.getString(c.getColumnIndex("ingredients")));
        c.close();

        recipeAction(activity, 0);
        // Robolectric records the started activity; the view action carries the bookmarked url.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        drawer(activity, R.id.menu_recipebookmarks);
        assertEquals("Recipe bookmarks", activity.getSupportActionBar().getTitle());
        assertShows(recipes(activity), R.id.recipe_label_textview, "Cheese Omelette");
        assertShows(recipes(activity), R.id.recipe_source_textview, "Stand-in Kitchen");
    }

    @Test
    public void aBookmarksCheckedIngredientsGoOnTheShoppingList() {
        // Seeds a bookmark directly; its newline-separated ingredients become one dialog row per
        // line.
        ContentValues bookmark = new ContentValues();
        bookmark.put("label", "Pancakes");
        bookmark.put("source", "Stand-in Bakery");
        bookmark.put("url", "http://localhost/recipes/3");
        bookmark.put("image", "http://localhost/image.png");
        bookmark.put("ingredients", "1 cup flour\n1 cup milk\n2 eggs");
        context().getContentResolver().insert(RecipeEntry.CONTENT_URI, bookmark);
        MainActivity activity = start();
        drawer(activity, R.id.menu_recipebookmarks);
        shownRows(recipes(activity), R.id.recipe_label_textview, 1);

        // No bookmark action here: view, then add to the shopping list.
        clickRow(recipes(activity), 0);
        ListView actions = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Two actions here, against three on search results.
        assertEquals(2, actions.getAdapter().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        AlertDialog need = (AlertDialog) dialog(activity, "FragmentAddIngredientNeed").getDialog();
        ListView lines = (ListView) need.findViewById(R.id.listview_ingredients_choose_need);
        assertShows(lines, R.id.checkedTextView, "1 cup flour", "1 cup milk", "2 eggs");
        clickRow(lines, 1);
        need.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the checked line is added. Its clean name is "cup milk", since "cup" is not
        // reserved in this test; need is 1 and recipe is the bookmark's label.
        assertEquals(Arrays.asList("1 cup milk|cup milk|0|1|Pancakes"), items(null));
    }

    /** Counts the results that an ingredient dialog reports to it. */
    public static class ResultCounter extends Fragment {
        /**
         * Counts the onActivityResult calls this fragment receives as the dialogs' target.
         */
        int results;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    @Test
    public void eachIngredientDialogReportsTheChoiceOnce() {
        insertItem("Garlic", 1, 0, "none");
        MainActivity activity = recipeSearch();
        ResultCounter counter = new ResultCounter();
        // commitNow attaches the fragment synchronously, so it can serve as a target before the
        // dialogs are shown.
        activity.getSupportFragmentManager().beginTransaction().add(counter, "counter").commitNow();
        // FragmentAddIngredientSearch confirms with its positive button,
        // FragmentAddIngredientSearch2 with its own button_select view.
        for (DialogFragment dialog : new DialogFragment[]{new FragmentAddIngredientSearch(), new FragmentAddIngredientSearch2()}) {
            counter.results = 0;
            // The target fragment and request code route the choice to counter.onActivityResult;
            // both dialog classes use the same REQUEST_CODE here.
            dialog.setTargetFragment(counter, FragmentAddIngredientSearch.REQUEST_CODE);
            dialog.show(activity.getSupportFragmentManager(), "ingredients");
            idle();
            ListView kitchen = (ListView) dialog.getDialog().findViewById(R.id.listview_ingredients_choose);
            shownRows(kitchen, R.id.checkedTextView, 1);
            clickRow(kitchen, 0);
            (dialog instanceof FragmentAddIngredientSearch
                    ? ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                    : dialog.getDialog().findViewById(R.id.button_select)).performClick();
            idle();
            // Exactly one report per confirm; a second delivery would make this 2.
            assertEquals(1, counter.results);
        }
    }

    /** The one row view shows rice, milk and garlic in turn, as a list scrolled back and forth. */
    private static void assertRecycledRowsShowTheChecks(CursorAdapter adapter, Supplier<List<String>> selected) {
        FrameLayout parent = new FrameLayout(context());
        // Row 0 (garlic) gets a new view; the later calls pass that same view back as the recycled
        // convertView.
        View row = adapter.getView(0, null, parent);
        CheckBox box = (CheckBox) row.findViewById(R.id.checkbox_select_ingredient);
        assertFalse(box.isChecked());
        // Checks garlic. Rice must then show unchecked, and milk, preselected, checked, so the box
        // follows each row's data and not the reused view.
        box.performClick();
        adapter.getView(2, row, parent);
        assertFalse(box.isChecked());
        adapter.getView(1, row, parent);
        assertTrue(box.isChecked());
        adapter.getView(0, row, parent);
        assertTrue(box.isChecked());
        // The selection ends up holding the preselected milk and the clicked garlic.
        assertEquals(Arrays.asList("garlic", "milk"), sorted(selected.get()));
    }

    @Test
    public void ingredientAdaptersShowAndKeepTheChecksOnRecycledRows() {
        // Three rows in _id order, garlic, milk and rice, whose positions 0 to 2 the helper relies
        // on.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "cleanname"});
        cursor.addRow(new Object[]{1, "garlic"});
        cursor.addRow(new Object[]{2, "milk"});
        cursor.addRow(new Object[]{3, "rice"});
        // Each adapter gets its own resizable list holding "milk", so milk starts checked.
        IngredientCursorAdapter one = new IngredientCursorAdapter(context(), cursor, new ArrayList<>(Arrays.asList("milk")));
        assertRecycledRowsShowTheChecks(one, one::getSelectedString);
        IngredientCursorAdapter2 two = new IngredientCursorAdapter2(context(), cursor, new ArrayList<>(Arrays.asList("milk")));
        assertRecycledRowsShowTheChecks(two, two::getSelectedString);
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the list passed in, such as the app's static selection, keeps its
        // order.
        String[] copy = list.toArray(new String[0]);
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }
}
