/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a notification that
 * offers a Play Store url. onCreate opens myDB and sets the lookup query. sendNotification checks
 * the url in the notifications table, skips urls already marked clicked or never, and otherwise
 * builds a notification whose tap and dismiss send broadcasts to FireBaseMessageReceiver. When the
 * message carries an image url, the notification is posted from the image loader's completion
 * callback. Every notification uses NOTIFICATION_ID, so a new one replaces the one shown before.
 */
package com.melvifen.boremenot;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    String TAG = "FirebaseMessagingService";
    NotificationManager notificationManager;
    /**
     * FireBaseMessageReceiver cancels this same id after a tap.
     */
    static final int NOTIFICATION_ID = 9010;
    /**
     * Opened in onCreate, closed and reopened after every message, and closed in onDestroy;
     * sendNotification needs it open.
     */
    SQLiteDatabase sqLiteDatabase;
    String sqLiteSelectStatement;

    @Override
    public void onCreate() {

        sqLiteDatabase = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // Gives 1 when the row for a url has clicked or never set, 0 when neither is set, and no
        // row for an unknown url.
        sqLiteSelectStatement = "SELECT (clicked OR never) FROM notifications where url=?";


        // Fetches the current registration token only so that it can be logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        Log.w(TAG, "Fetching FCM registration token success");
                        Log.i("Firebase Token", token);
                    }
                });
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> messageData = remoteMessage.getData();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (!messageData.isEmpty()) {
            Log.i(TAG, "Firebase message not empty  ");
            sendNotification(messageData);
        } else {
            Log.i(TAG, "Firebase message empty  ");
        }

        // The handle is closed and reopened after each message, and the query reset to the same
        // text, so the next message finds an open database.
        if (sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
        sqLiteDatabase = this.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        sqLiteSelectStatement = "SELECT (clicked OR never) FROM notifications where url=?";

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDestroy() {
        sqLiteDatabase.close();
        super.onDestroy();
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "Firebase TOKEN  " + token);
        super.onNewToken(token);
    }

    /**
     * Reads the keys imageurl, playstoreurl, title and description; a missing key gives null. A
     * null title or description leaves that part of the notification unset.
     */
    private void sendNotification(Map<String, String> messageData) {
        String imageUrl = "";
        String playStoreUrl = "";
        String title = null;
        String description = null;
        if (messageData != null && !messageData.isEmpty()) {
            imageUrl = messageData.get("imageurl");
            playStoreUrl = messageData.get("playstoreurl");
            title = messageData.get("title");
            description = messageData.get("description");
            Log.i(TAG, "Firebase imageUrl  " + imageUrl);
            Log.i(TAG, "Firebase playStoreUrl  " + playStoreUrl);
            Log.i(TAG, "Firebase title  " + title);
            Log.i(TAG, "Firebase description  " + description);

        }

        // String.valueOf turns a null url into the text "null", so the query still runs; notify
        // below is false for a null url anyway.
        Cursor cursor = sqLiteDatabase.rawQuery(sqLiteSelectStatement, new String[]{String.valueOf(playStoreUrl)});
        // A message without a play store url has nothing to open and is not shown. No row for the
        // url means it was never acted on, so notify stays true.
        boolean notify = playStoreUrl != null;
        // Only the first row is read; a value of 1 there means the url was clicked or marked
        // never, and the notification is skipped.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            if (cursor.getInt(0) == 1) {
                notify = false;
                Log.i(TAG, "Firebase notify false  ");
            }
        }
        Log.i(TAG, "Firebase notify  " + notify);

        if (notify) {
            Log.i(TAG, "Firebase notify not false  ");
            Intent getItintent = new Intent(this, FireBaseMessageReceiver.class);
            getItintent.putExtra("playstoreurl", playStoreUrl);
            getItintent.setAction("getIt");
            // Both PendingIntents use request code 0 and the same component; they stay distinct
            // only because their actions differ. An unused one left by an earlier message takes
            // this message's url.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, getItintent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The Okay button and a tap on the notification share this PendingIntent, and
            // FLAG_ONE_SHOT lets it fire only once.
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.mipmap.logonew144, "Okay", pendingIntent).build();

            Intent dismissIntent = new Intent(this, FireBaseMessageReceiver.class);
            dismissIntent.putExtra("playstoreurl", playStoreUrl);
            dismissIntent.setAction("swiped");
            // Dismissing sends "swiped", which FireBaseMessageReceiver ignores;
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with that action.
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, 0, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The channel id comes from a string resource; on API 26 and above a channel with the
            // same id is created below.
            String appChannelId = getString(R.string.app_ratings);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, appChannelId)
                            .setSmallIcon(R.mipmap.logonew144)
                            .setOnlyAlertOnce(true)
                            .setSound(defaultSound).addAction(action).setContentIntent(pendingIntent).setDeleteIntent(pendingDeleteIntent);
            if (title != null) {
                notificationBuilder.setContentTitle(title);
            }
            if (description != null) {
                notificationBuilder.setContentText(description);
            }
            // This runs for every message; for an id that already exists the system keeps the
            // channel rather than creating a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel.
                String name = "App Reviews";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel =
                        new NotificationChannel(appChannelId, name, importance);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                notificationManager.createNotificationChannel(mChannel);
            }

            // Universal Image Loader has to be initialised before loadImage; the library ignores a
            // second init call on a loader that is already initialised.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.
                    createDefault(this));
            if (imageUrl != null) {
                ImageLoader.getInstance().
                        loadImage(imageUrl, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View
                                    view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View
                                    view, Bitmap loadedImage) {

                                notificationBuilder.setLargeIcon(loadedImage);
                                notificationBuilder.setStyle(new NotificationCompat.
                                        BigPictureStyle().bigPicture(loadedImage).bigLargeIcon(null));
                                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            } else {
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
        }
        // The cursor is closed once the decision is made; an image load that has started finishes
        // asynchronously after this point.
        cursor.close();


    }

}
