package il.dallemex.doch1.firebaseMessaging;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.g;
import androidx.core.app.j;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;

import il.dallemex.doch1.MainActivity;
import il.dallemex.doch1.R;

public final class AppMessagingService extends FirebaseMessagingService {
    public static final Companion companion = new Companion();
    /**
     * The Companion exposes this same id, so the code creating the channel can use a matching
     * value.
     */
    private static String channelId = "primary_notification_channel";

    public static final String readChannelId() {
        return channelId;
    }

    @Override
    public void k(String token) {
        // The token value itself is not logged.
        Log.d("loggerTag", "Refreshed token");

    }

    @Override
    public void i(c_2 remoteMessage) {
        super.i(remoteMessage);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(268468224);
        // Request code 0 means every notification shares one PendingIntent for MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // The message or its notification payload may be null. Title and body then stay null and
        // the notification is still posted.
        c_2.a_2 notification = remoteMessage != null ? remoteMessage.k() : null;
        String title = notification != null ? notification.b() : null;
        notification = remoteMessage != null ? remoteMessage.k() : null;
        String body = notification != null ? notification.a() : null;
        g.d_2 builder = (new g.d_2(this, channelId))
                .q(R.drawable.ic_launcher_foreground)
                .k(title)
                .j(body).p(0).i(contentIntent)
                .f(true);
        j notificationManager = j.a(this);
        notificationManager.c(10, builder.b());
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getChannelId() {
            return AppMessagingService.readChannelId();
        }
    }
}
