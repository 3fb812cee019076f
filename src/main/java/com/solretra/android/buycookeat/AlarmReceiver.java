/*
 * Posts a daily reminder notification whose text, icon and target screen depend on the current
 * weekday. Tapping it opens MainActivity with a "menuFragment" extra naming either the recipe
 * search or the shopping list menu item.
 */
package com.solretra.android.buycookeat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String expandedNotificationTitle = "Buy. Cook. Eat.";
        String expandedNotificationText = "";
        // Calendar.DAY_OF_WEEK only yields SUNDAY through SATURDAY, and every one of those has a
        // case, so a real icon always replaces this 0.
        int iconId = 0;
        // The weekday in the device's default time zone.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Intent i = new Intent(context, MainActivity.class);

        switch(today) {
            case Calendar.SUNDAY:
                expandedNotificationText = "Time to plan your meals for the week! Bookmark them!";
                iconId = R.drawable.bowl;
                // Sunday and the Monday/Wednesday/Friday group send the recipe search key;
                // Tuesday/Thursday/Saturday send the shopping list key instead.
                i.putExtra("menuFragment", "recipeSearchMenuItem");
                break;
            case Calendar.MONDAY:
            case Calendar.WEDNESDAY:
            case Calendar.FRIDAY:
                expandedNotificationText = "Have you decided on what to prepare for dinner tonight?";
                iconId = R.drawable.bowl;
                i.putExtra("menuFragment", "recipeSearchMenuItem");
                break;
            case Calendar.TUESDAY:
            case Calendar.THURSDAY:
            case Calendar.SATURDAY:
                expandedNotificationText = "Do you need to get anything from the supermarket today?";
                iconId = R.drawable.cart_menu;
                i.putExtra("menuFragment", "shoppingListMenuItem");
                break;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        // Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent across alarms and
        // overwrite its extras, so a tap carries today's menu key rather than an earlier day's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(iconId);
        mBuilder.setContentTitle(expandedNotificationTitle);
        mBuilder.setContentText(expandedNotificationText);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        // sound, vibration and lights
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mID allows you to update the notification later on.
        int mID = 1;
        // Because the id is fixed at 1, each new alarm replaces the previous notification instead
        // of adding another.
        mNotificationManager.notify(mID, mBuilder.build());
    }
}
