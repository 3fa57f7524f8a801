/*
 * Handles the broadcasts sent by notifications built in FirebaseMessagingService. For the action
 * "getIt" it records the playstoreurl extra as clicked in the notifications table, so the service
 * will not notify for that url again. It then opens the url in a new task and cancels the
 * notification. "swiped" and any other action change nothing. The shared myDB database is opened
 * for each call and closed before returning.
 */
package com.melvifen.boremenot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

public class FireBaseMessageReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications table has to exist already, since the insert below would fail without
        // it.
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        Bundle extra = intent.getExtras();
        if (extra != null && !extra.isEmpty()) {
            String action = intent.getAction();
            String urlString = extra.getString("playstoreurl");

            if (action != null) {
                switch (action) {
                    case "getIt":
                        //open link in play store
                        sqLiteDatabase.execSQL("INSERT OR REPLACE INTO notifications(url,clicked,never) VALUES(?,?,?)", new Object[]{urlString, 1, 0});

                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(urlString));
                        // NEW_TASK is needed because the activity is started from a receiver's
                        // context rather than from an activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                        notificationManager.cancel(FirebaseMessagingService.NOTIFICATION_ID);
                        break;
                    case "swiped":
                        //do nothing

                        break;
                }
            }
        }
        if(sqLiteDatabase.isOpen()){
            sqLiteDatabase.close();
        }

    }
}
