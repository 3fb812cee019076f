package com.solretra.android.buycookeat;

import static com.solretra.android.buycookeat.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static boolean tipsShowing(MainActivity activity) {
        DialogFragment tips = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tips Dialog");
        return tips != null && tips.getDialog().isShowing();
    }

    @Test
    public void startShowsTipsUntilTurnedOffAndSetsTheDailyAlarm() {
        MainActivity activity = start();
        assertEquals("Full list", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof InventoryFragment);
        assertTrue(tipsShowing(activity));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        drawer(activity, R.id.menu_preferences);
        ((CheckBox) activity.findViewById(R.id.checkbox_show_tips)).setChecked(false);
        toolbarAction(activity, R.id.save_preference);
        assertFalse(tipsShowing(start()));
    }

    @Test
    public void preferencesAreStoredOnlyBySave() {
        insertItem("Flour", 0, 1, "Pancakes");
        MainActivity activity = start();
        SharedPreferences preferences = activity.getSharedPreferences("MyPrefs", 0);
        for (boolean save : new boolean[]{false, true}) {
            drawer(activity, R.id.menu_preferences);
            assertEquals("Preferences", activity.getSupportActionBar().getTitle());
            ((CheckBox) activity.findViewById(R.id.checkbox_auto_shopping)).setChecked(true);
            ((CheckBox) activity.findViewById(R.id.checkbox_auto_kitchen)).setChecked(true);
            ((CheckBox) activity.findViewById(R.id.checkbox_show_tips)).setChecked(false);
            Spinner sort = (Spinner) activity.findViewById(R.id.spn_sort_inv);
            sort.setSelection(MyPreferencesFragment.getIndex(sort, "Recipe"));
            Spinner recipes = (Spinner) activity.findViewById(R.id.spn_filter_recipes);
            recipes.setSelection(MyPreferencesFragment.getIndex(recipes, "Pancakes"));
            if (save) {
                toolbarAction(activity, R.id.save_preference);
            } else {
                drawer(activity, R.id.menu_help);
                assertFalse(preferences.contains("autoShoppingKey"));
                assertFalse(preferences.contains("sortInvKey"));
            }
        }
        assertTrue(preferences.getBoolean("autoShoppingKey", false));
        assertTrue(preferences.getBoolean("autoKitchenKey", false));
        assertFalse(preferences.getBoolean("shopTipsKey", true));
        assertEquals("Recipe", preferences.getString("sortInvKey", null));
        assertEquals("Pancakes", preferences.getString("filterRecKey", null));
    }

    @Test
    public void reservedWordsListsTheWordsThatAddItemSaved() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_preferences);
        activity.findViewById(R.id.tv_show_reserved_words).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_reserved_words),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        drawer(activity, R.id.menu_inventory);
        toolbarAction(activity, R.id.add_item);
        AlertDialog add = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddItemDialog")).getDialog();
        ((EditText) add.findViewById(R.id.editText1)).setText("2 Cups Fresh Flour");
        ListView words = (ListView) add.findViewById(R.id.listview_reserved_words);
        shownRows(words, R.id.checkedTextView, 3);
        clickRow(words, 0);
        clickRow(words, 1);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        drawer(activity, R.id.menu_preferences);
        activity.findViewById(R.id.tv_show_reserved_words).performClick();
        idle();
        ListView shown = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals("cups", shown.getAdapter().getItem(0));
        assertEquals("fresh", shown.getAdapter().getItem(1));
    }

    @Test
    public void helpHeadingsHideAndShowTheirSections() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_help);
        assertEquals("Help", activity.getSupportActionBar().getTitle());
        int[][] sections = {{R.id.help1, R.id.container_icon1}, {R.id.help2, R.id.container_icon2},
                {R.id.help3, R.id.container_help1}, {R.id.help4, R.id.container_help2}, {R.id.help5, R.id.container_help3}};
        for (int[] section : sections) {
            View container = activity.findViewById(section[1]);
            assertEquals(View.VISIBLE, container.getVisibility());
            activity.findViewById(section[0]).performClick();
            assertEquals(View.GONE, container.getVisibility());
            activity.findViewById(section[0]).performClick();
            assertEquals(View.VISIBLE, container.getVisibility());
        }
    }

    @Test
    public void aboutOpensFromTheDrawer() {
        MainActivity activity = start();
        drawer(activity, R.id.menu_about);
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof AboutFragment);
    }

    @Test
    public void aRecreatedActivityKeepsTheScreenChosenInTheDrawer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        drawer(controller.get(), R.id.menu_recipesearch);
        MainActivity activity = controller.recreate().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof RecipeSearchFragment);
        assertEquals("Recipe search", activity.getMenuItemSelected());
    }

    @Test
    public void reminderPostsTodaysNotificationThatOpensItsScreen() {
        new AlarmReceiver().onReceive(context(), new Intent());
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean shopping = today == Calendar.TUESDAY || today == Calendar.THURSDAY || today == Calendar.SATURDAY;
        assertEquals(shopping ? "Do you need to get anything from the supermarket today?"
                        : today == Calendar.SUNDAY ? "Time to plan your meals for the week! Bookmark them!"
                        : "Have you decided on what to prepare for dinner tonight?",
                notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(shopping ? "shoppingListMenuItem" : "recipeSearchMenuItem", open.getStringExtra("menuFragment"));

        MainActivity recipes = start(open.putExtra("menuFragment", "recipeSearchMenuItem"));
        assertTrue(recipes.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof RecipeSearchFragment);
        assertEquals("Recipe search", recipes.getSupportActionBar().getTitle());
        MainActivity shoppingList = start(open.putExtra("menuFragment", "shoppingListMenuItem"));
        assertEquals("Shopping list", shoppingList.getSupportActionBar().getTitle());
    }
}
