/*
 * Checks under Robolectric that the messaging service turns an incoming message into a system
 * notification. Each test passes a Bundle through posted, which wraps it in a RemoteMessage, calls
 * onMessageReceived and reads back the notification posted under id 10.
 */
package il.dallemex.doch1

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import il.dallemex.doch1.firebaseMessaging.AppMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppMessagingServiceTest {
    /**
     * Runs before the service property is built, because Kotlin runs init blocks and initializers
     * in declaration order. Launching MainActivity registers the channel the posted notification
     * names (see MainActivityTest).
     */
    init {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private val service = Robolectric.buildService(AppMessagingService::class.java).create().get()

    private fun posted(message: Bundle): Notification {
        service.onMessageReceived(RemoteMessage(message))
        // The lookup is by id, so the service must post under 10.
        return shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(10)
    }

    @Test
    fun messageBecomesNotificationThatOpensTheApp() {
        val notification = Bundle().apply { putString("title", "Hello"); putString("body", "World") }
        val posted = posted(Bundle().apply { putBundle("notification", notification) })
        assertEquals("primary_notification_channel", posted.channelId)
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("World", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(R.drawable.ic_launcher_foreground, posted.smallIcon.resId)
        assertTrue(posted.flags and Notification.FLAG_AUTO_CANCEL != 0)
        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Exactly these two flags, so a tap starts MainActivity in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    @Test
    fun messageWithoutNotificationPartStillPosts() {
        // An empty Bundle has no "notification" key, so getNotification returns null, yet a
        // notification is still posted, with no title or text.
        val posted = posted(Bundle())
        assertNull(posted.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertNull(posted.extras.getCharSequence(Notification.EXTRA_TEXT))
    }
}
