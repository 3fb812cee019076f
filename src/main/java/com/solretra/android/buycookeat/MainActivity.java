package com.solretra.android.buycookeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

/**
 * Hosts the navigation drawer and swaps screens into R.id.flContent. menuItemSelected records
 * which list the current screen shows, and fragments read it through getMenuItemSelected.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private NavigationView nvDrawer;
    private String menuItemSelected;
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Request code 0 and flags 0 give an equal PendingIntent each time onCreate runs.
        // setRepeating below then replaces the earlier daily alarm instead of adding another one.
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        /*
        * alarmIntent is the intent used to fire the AlarmReceiver class.
        * pendingIntent wraps it so the AlarmManager can fire it later.
        * */
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // The launching intent may carry this extra to pick the first screen. Null means the
        // default inventory screen.
        String menuFragment = getIntent().getStringExtra("menuFragment");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is the default label. Only a saved state or the "shoppingListMenuItem" extra changes
        // it below; the recipe search branch keeps the full list label.
        menuItemSelected = getString(R.string.menu_full_list);


        /**********************Toolbar Start******************************/
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // toolbar must be set before setupDrawerToggle reads it. Without a toolbar the toggle
        // shows no hamburger icon.
        setSupportActionBar(toolbar);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

        // Set the first fragment to show when the app opens
        // This is usually the fragment_inventory. A recreated activity keeps its restored screen.
        if (savedInstanceState != null) {
            menuItemSelected = savedInstanceState.getString("menuItemSelected");
        } else if (menuFragment != null) {
            // determine which fragment (if not the default) to start with
            if (menuFragment.equals("recipeSearchMenuItem")) {
                tx.replace(R.id.flContent, new RecipeSearchFragment());
            } else if (menuFragment.equals("shoppingListMenuItem")) {
                menuItemSelected = getString(R.string.menu_shopping_list);
                // The shopping list reuses InventoryFragment. It differs from the default branch
                // only in menuItemSelected.
                tx.replace(R.id.flContent, new InventoryFragment());
            } else {
                // An unknown extra value falls back to the default inventory screen.
                tx.replace(R.id.flContent, new InventoryFragment());
            }
        } else {
            tx.replace(R.id.flContent, new InventoryFragment());
        }

        // commit only schedules the transaction. The fragment is attached after onCreate
        // continues, not at this line.
        tx.commit();

        /*********************Left Menu Drawer Starts**********************/
        // Find our drawer view
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Setup drawer view
        drawerToggle = setupDrawerToggle();
        // Setup functionality
        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            // This runs on every drag, open or close, so the keyboard hides as soon as the drawer
            // starts moving. With no focused view there is no window token to pass.
            @Override
            public void onDrawerStateChanged(int newState) {
                // Dismiss keyboard when drawer is activated
                if (MainActivity.this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        // setDrawerListener above replaces any listeners. The toggle is then added alongside the
        // keyboard listener so it can animate the hamburger icon.
        mDrawer.addDrawerListener(drawerToggle);
        // Find nav view
        nvDrawer = (NavigationView) findViewById(R.id.nvView);
        // Setup drawer view
        setupDrawerContent(nvDrawer);
        /*********************Left Menu Drawer Ends**********************/

        // Setup AlarmManager to handle fire at different times of day.
        AlarmManager manager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        // This is 24 hours in milliseconds (86,400,000).
        long interval = AlarmManager.INTERVAL_DAY;


        // AlarmIntent will fire at 5:30 PM each day
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curHr = calendar.get(Calendar.HOUR_OF_DAY);
        int curMin = calendar.get(Calendar.MINUTE);

        // If current time is 5:30pm or later, create trigger for the next day
        if (curHr > 17 || (curHr == 17 && curMin >= 30)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 30);

        // Start alarm manager here. Set so alarm will trigger at alarm at alarm time listed above
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);

        // Launch tips dialog on first run. Checkbox is checked on first run to show tips, but later checks to see
        // if user has clicked box to not show tips again.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The default is true, so tips show while the key is absent. The key is the ShowTips
        // checkbox value that MyPreferencesFragment saves. A recreated activity restores its own.
        boolean tips = sharedPreferences.getBoolean("shopTipsKey", true);
        if (tips && savedInstanceState == null) {
            // Instantiate the TipsDialog class and open the dialog.
            TipsDialog tipsDialog = new TipsDialog();
            tipsDialog.show(getSupportFragmentManager(), "Tips Dialog");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menuItemSelected", menuItemSelected);
    }

    /**
     * mDrawer and toolbar must both be assigned before this is called.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        // NOTE: Make sure you pass in a valid toolbar reference.  ActionBarDrawToggle() does not require it
        // and will not render the hamburger icon without it.
        return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }


    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true marks the item as handled and lets it show as selected.
                        return true;
                    }
                });
    }

    /**
     * This is public so hosted fragments can read which drawer entry, or which start extra, chose
     * the current screen.
     */
    public String getMenuItemSelected() {
        return this.menuItemSelected;
    }

    /**
     * Maps the tapped drawer item to a fragment class and a label, and resets the recipe filter.
     * It then replaces the content fragment, sets the title and closes the drawer.
     */
    private void selectDrawerItem(MenuItem menuItem) {

        // Create a new fragment and specify the fragment to show based on nav item clicked
        Fragment fragment = null;
        Class fragmentClass;

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // This is the same text MyPreferencesFragment uses as its first recipe spinner entry and
        // as the default for FilterRec.
        String selectedRecipe = "All recipes (No filter)";

        // Every listed item resets "filterRecKey". An unknown id opens the inventory screen
        // without resetting the filter or changing menuItemSelected.
        switch (menuItem.getItemId()) {
            case R.id.menu_have:
                menuItemSelected = getString(R.string.menu_in_my_kitchen);
                fragmentClass = InventoryFragment.class;
                // Reset filter so it can be applied to the new fragment
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply updates the in-memory preferences at once, so the new fragment already
                // reads the reset filter.
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_shoppinglist:
                menuItemSelected = getString(R.string.menu_shopping_list);
                fragmentClass = InventoryFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_inventory:
                menuItemSelected = getString(R.string.menu_full_list);
                fragmentClass = InventoryFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_recipesearch:
                menuItemSelected = getString(R.string.menu_recipe_search);
                fragmentClass = RecipeSearchFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_recipebookmarks:
                menuItemSelected = getString(R.string.menu_recipe_bookmarks);
                fragmentClass = RecipeBookmarksFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_preferences:
                menuItemSelected = getString(R.string.menu_preferences);
                fragmentClass = MyPreferencesFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_help:
                menuItemSelected = getString(R.string.menu_help);
                fragmentClass = HelpFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            case R.id.menu_about:
                menuItemSelected = getString(R.string.menu_about);
                fragmentClass = AboutFragment.class;
                // Reset filter so it can be applied to the new fragment
                editor = sharedPreferences.edit();
                editor.putString("filterRecKey", selectedRecipe);
                editor.apply();
                break;

            default:
                fragmentClass = InventoryFragment.class;
        }

        try {
            // newInstance needs a public no-argument constructor. A failure is only printed.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is not added to the back stack, so Back does not return to the previous
        // screen.
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();

        // Highlight the selected item
        menuItem.setChecked(true);
        // Set action bar title
        setTitle(menuItem.getTitle());

        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action opens the drawer.
        boolean result = true;
        // Home opens the drawer directly. Any other item goes to the toggle first, then to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawer.openDrawer(GravityCompat.START);
                break;
            default:
                // Activate the navigation drawer toggle
                if (drawerToggle.onOptionsItemSelected(item)) {
                   // The toggle consumed the item, so result stays true.
                   break;
                }
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its icon state correct.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void hideSoftKeyboard() {
        // With no focused view there is nothing to hide.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }
}
