/*
 * Robolectric tests of the app's entry points outside its screens: the push message service, the
 * receiver for notification actions and the job service. Each test starts from Harness.setUp and a
 * notifications table shaped like the home screen's own. Results are read back through the
 * notification manager's shadow, the started activities and that table. The push tests poll with
 * waitFor or settle instead of checking right after onMessageReceived returns.
 */
package com.melvifen.boremenot;

import static com.melvifen.boremenot.Harness.nextStartedActivity;
import static com.melvifen.boremenot.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    /**
     * Serves both as the message's playstoreurl and as the key of the row that marks it clicked.
     */
    static final String URL = "https://play.google.com/store/apps/details?id=com.example.puzzlebox";
    private Context app;
    private NotificationManager notifications;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The home screen makes this table at its start.
        db = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        // URL is the primary key, so each store link has at most one row; clicked and never hold
        // integer flags.
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications(URL VARCHAR PRIMARY KEY NOT NULL,clicked INTEGER,never INTEGER)");
    }

    private static RemoteMessage message(String playStoreUrl) {
        Bundle data = new Bundle();
        data.putString("imageurl", "https://gameapi.example/img/promo.png");
        data.putString("playstoreurl", playStoreUrl);
        data.putString("title", "Puzzle Box");
        data.putString("description", "Try it now");
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessageShowsItsNotificationWithThePictureUnlessItsUrlWasClicked() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(message(URL));
        // 9010 is the notification id the service posts under; waitFor gives it up to 15 seconds
        // to appear.
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(9010) != null));
        Notification shown = shadowOf(notifications).getNotification(9010);
        assertEquals("Puzzle Box", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it now", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Okay", shown.actions[0].title.toString());

        // A second push, the first still unclicked: a tap opens the second's url.
        String other = URL + ".two";
        service.onMessageReceived(message(other));
        // Waits until id 9010 holds a different Notification object than the first, showing that
        // the second push replaced the first under the same id.
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(9010) != shown));
        // The PendingIntent's shadow returns the Intent saved into it, so the test can read the
        // extra that a tap would deliver.
        assertEquals(other, shadowOf(shadowOf(notifications).getNotification(9010).contentIntent)
                .getSavedIntent().getStringExtra("playstoreurl"));

        // Cleared so that a leftover notification from the earlier pushes can't satisfy the final
        // check.
        notifications.cancelAll();
        // With URL marked clicked=1, another push for that same link must not show a notification.
        db.execSQL("INSERT INTO notifications(url,clicked,never) VALUES(?,?,?)", new Object[]{URL, 1, 0});
        service.onMessageReceived(message(URL));
        // An absence has no event to wait for, so the looper runs for a fixed two seconds before
        // the check.
        Harness.settle(2000);
        assertNull(shadowOf(notifications).getNotification(9010));
    }

    @Test
    public void anEmptyPushMessageOrOneWithoutAStoreUrlShowsNothing() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // Neither a message with an empty data bundle nor one without a store link may post any
        // notification.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onMessageReceived(message(null));
        Harness.settle(1000);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void getItMarksTheUrlClickedOpensItAndRemovesTheNotificationWhileSwipedChangesNothing() {
        notifications.notify(9010, new Notification());
        // The "swiped" action starts no activity and leaves notification 9010 in place.
        new FireBaseMessageReceiver().onReceive(app, new Intent("swiped").putExtra("playstoreurl", URL));
        assertNull(nextStartedActivity());
        assertNotNull(shadowOf(notifications).getNotification(9010));

        // The "getIt" action opens URL, cancels 9010 and stores clicked=1 for URL.
        new FireBaseMessageReceiver().onReceive(app, new Intent("getIt").putExtra("playstoreurl", URL));
        assertEquals(URL, nextStartedActivity().getDataString());
        assertNull(shadowOf(notifications).getNotification(9010));
        // A separate handle reads what the receiver wrote to the database file.
        SQLiteDatabase reopened = app.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        Cursor row = reopened.rawQuery("SELECT clicked FROM notifications WHERE url = ?", new String[]{URL});
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        row.close();
        reopened.close();
    }

    @Test
    public void jobServiceReportsItsJobDone() {
        // false from onStartJob means no work is left running for the job; a null JobParameters is
        // accepted.
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(null));
    }
}
