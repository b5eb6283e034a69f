/*
 * Handles Firebase Cloud Messaging events. A token refresh is only logged. Each received message
 * becomes a local notification on the primary channel, and tapping it opens MainActivity in a
 * fresh task. The channel id is static and can be read through readChannelId or the companion
 * object.
 */
package il.dallemex.doch1.firebaseMessaging;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import il.dallemex.doch1.MainActivity;
import il.dallemex.doch1.R;

public final class AppMessagingService extends FirebaseMessagingService {
    public static final Companion companion = new Companion();
    private static String channelId = "primary_notification_channel";

    public static final String readChannelId() {
        return channelId;
    }

    @Override
    public void onNewToken(String token) {
        Log.d("loggerTag", "Refreshed token");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK combined with NEW_TASK drops any activities already in the task, so a tap
        // starts MainActivity on an empty stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Title and body stay null for a data-only message, which carries no notification payload.
        RemoteMessage.Notification notification = remoteMessage != null ? remoteMessage.getNotification() : null;
        String title = notification != null ? notification.getTitle() : null;
        notification = remoteMessage != null ? remoteMessage.getNotification() : null;
        String body = notification != null ? notification.getBody() : null;
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, channelId))
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(body).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Because the id is always 10, each new message replaces the previous notification instead
        // of stacking beside it.
        notificationManager.notify(10, builder.build());
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getChannelId() {
            return AppMessagingService.readChannelId();
        }
    }
}
