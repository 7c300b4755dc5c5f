/*
 * Receives Firebase Cloud Messaging messages while the service runs and turns a message's
 * notification body into a system notification that opens RideSharingActivity. Data payloads are
 * only written to the debug log. Display follows one of two paths by Android version: from Oreo
 * on, the notification goes to a dedicated channel that is created first, while older versions
 * post it with builder-level colour and priority. Both paths use notification id 1, so a newer
 * message replaces the one still shown.
 */
package hiver.farecalculator.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hiver.farecalculator.R;
import hiver.farecalculator.ui.ridesharing.view.RideSharingActivity;

public class NotificationListener extends FirebaseMessagingService {

    /**
     * Channel id, name and importance are used only on Oreo and later; the builder is given the
     * same id so the notification is posted to the channel created below.
     */
    private String NOTIFICATION_CHANNEL_ID = "vara_koto";
    private String NOTIFICATION_CHANNEL_NAME = "VaraKoto";
    private int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data keys are logged and otherwise unused; only the notification part decides what the
        // user sees.
        if (remoteMessage.getData().size() > 0) {
            FareUtils.printLogDebug("data", "response data" + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            // Notification channels exist only from API 26, so both the builder form and the
            // channel setup depend on this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotificationUpperOreo(remoteMessage.getNotification().getBody());
            } else {
                showNotificationLowerOreo(remoteMessage.getNotification().getBody());
            }
        }
    }

    private void showNotificationLowerOreo(String message) {
        Intent i = new Intent(this, RideSharingActivity.class);
        // Request code 1 with FLAG_ONE_SHOT: the pending intent can be sent once and is cancelled
        // after that.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle("Vara Koto")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Vara Koto"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

    private void showNotificationUpperOreo(String message) {
        Intent i = new Intent(this, RideSharingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT);
        // Vibration timings in milliseconds: wait 1000, vibrate 1000, then pause 1000.
        long[] pattern = {1000, 1000, 1000};
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Vara Koto")
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Vara Koto"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setVibrate(pattern)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so this runs
        // again on every message; from Oreo on, the channel's importance and settings govern how
        // the notification alerts the user.
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, IMPORTANCE);
        mNotifyMgr.createNotificationChannel(mChannel);

        mNotifyMgr.notify(1, notificationBuilder.build());
    }
}
