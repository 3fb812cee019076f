package com.solretra.android.buycookeat;

import static com.solretra.android.buycookeat.AppTestSupport.idle;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would: MainActivity under Robolectric, the Android host here,
 * then prints what the first screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = AppTestSupport.start();
        ListView list = (ListView) activity.findViewById(R.id.list_view_inventory);
        for (int i = 0; i < 20; i++) {
            idle();
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        DialogFragment tips = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tips Dialog");
        System.out.println("Tips dialog showing: " + (tips != null && tips.getDialog().isShowing()));
        System.out.println("List rows: " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()
                    + " | " + ((TextView) list.getChildAt(i).findViewById(R.id.recipe)).getText());
        }
    }
}
