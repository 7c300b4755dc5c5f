/*
 * Drives NotificationListener, a Firebase messaging service, through onMessageReceived with two
 * messages built from bundles. After each message it inspects what Robolectric's
 * NotificationManager holds.
 */
package hiver.farecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import hiver.farecalculator.ui.ridesharing.view.RideSharingActivity;
import hiver.farecalculator.utils.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message with a notification body becomes a notification that opens the ride-sharing list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void aNotificationMessageIsShownOnItsChannelAndADataMessageIsNot() {
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        NotificationManager manager = (NotificationManager) listener.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle data = new Bundle();
        data.putString("offer", "20% off");
        // This message has only custom data keys and no notification part, so nothing may be
        // posted.
        listener.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle push = new Bundle();
        // The gcm.n keys give the RemoteMessage a notification part with this title and body, and
        // that part is what the listener turns into a notification.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Fare update");
        push.putString("gcm.n.body", "New fares for CNG");
        listener.onMessageReceived(new RemoteMessage(push));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New fares for CNG", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel must have been created on the manager, not just named on the notification.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // The pending intent's saved intent shows which screen a tap on the notification opens.
        assertEquals(RideSharingActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
