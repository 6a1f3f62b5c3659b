/*
 * Tests that the messaging service turns an incoming message into a posted notification under a
 * fixed title, with the message body as its text and a tap intent for MainActivity. Messages are
 * built as raw bundles and passed straight to onMessageReceived, with no Firebase server involved.
 */
package com.prideria.ingalemaharaj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushMessagePostsItsBodyAndOpensMainActivity() {
        Context context = Host.boot();
        Bundle message = new Bundle();
        // These keys give the message a notification part with this body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "आजचे कीर्तन");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        // The service posts under notification id 0.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("FCM NOTIFICATION", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("आजचे कीर्तन", notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the content PendingIntent is the one a tap would start.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageStillPostsTheNotification() {
        Context context = Host.boot();
        Bundle message = new Bundle();
        // With only a data key, the message carries no notification part.
        message.putString("kirtan", "new");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("FCM NOTIFICATION", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
