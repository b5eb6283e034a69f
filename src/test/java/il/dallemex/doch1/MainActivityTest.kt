/*
 * Exercises MainActivity under Robolectric: the splash and WebView fragments it shows on launch,
 * the WebView settings and clients, the JsBridge, back handling, the file chooser, app-state
 * messages to the page and the notification channel. Each test gets a freshly set-up activity.
 * pageFinished plays the page-load callback and idles the main looper, so posted work such as
 * removing the splash runs before the asserts.
 */
package il.dallemex.doch1

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Swaps in ShadowFileChooserParams so that parseResult works in the file-chooser test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    private val fragments = activity.supportFragmentManager

    private fun pageFinished(page: WebView = webView) {
        shadowOf(page).webViewClient.onPageFinished(page, "https://one.example")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun back() {
        // Sends both halves of a press, as a real back key does, so handling on either the down or
        // the up event is reached.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun launchShowsSplashOverTheSiteWithTheBridge() {
        assertTrue(fragments.findFragmentByTag(MainActivity.WEBVIEW_FRAGMENT_TAG) is WebViewFragment)
        val splash = fragments.findFragmentByTag(MainActivity.SPLASH_FRAGMENT_TAG) as SplashFragment
        // The splash sits in R.id.container, above the site.
        assertEquals(R.id.container, (splash.requireView().parent as android.view.View).id)
        assertEquals("https://one.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        // The user agent is this exact string, replacing the default rather than added to it.
        assertEquals("Doch1 Android application", webView.settings.userAgentString)
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") is JsBridge)
    }

    @Test
    fun pageFinishedRemovesSplashAndAsksForTheToken() {
        (shadowOf(webView).getJavascriptInterface("Android") as JsBridge)
            .InitCallback("""{"actionType":"setNotificationToken","callbackName":"cb"}""")
        pageFinished()
        assertFalse(fragments.fragments.any { it is SplashFragment })
        // Once the page has loaded, the token request held from before is answered through cb.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("cb('"))
        pageFinished()
        // A second load finds no splash to remove and leaves the WebView fragment alone.
        assertEquals(listOf(MainActivity.WEBVIEW_FRAGMENT_TAG), fragments.fragments.map { it.tag })
    }

    @Test
    fun pageFinishedInTheBackgroundRemovesTheSplash() {
        // Once stopped, the activity has saved its state and a plain fragment commit would throw.
        // After resuming, only the site remains, so the splash removal is neither lost nor
        // crashing.
        controller.pause().stop()
        pageFinished()
        controller.start().resume()
        assertEquals(listOf(MainActivity.WEBVIEW_FRAGMENT_TAG), fragments.fragments.map { it.tag })
    }

    @Test
    fun recreatingKeepsOneSiteUnderOneSplash() {
        val recreated = controller.recreate().get()
        val restored = recreated.supportFragmentManager
        // Recreation restores both fragments from saved state and adds no second site or splash.
        assertEquals(listOf(MainActivity.WEBVIEW_FRAGMENT_TAG, MainActivity.SPLASH_FRAGMENT_TAG), restored.fragments.map { it.tag })
        pageFinished(recreated.findViewById(R.id.webView))
        assertEquals(listOf(MainActivity.WEBVIEW_FRAGMENT_TAG), restored.fragments.map { it.tag })
        assertEquals(1, restored.backStackEntryCount)
    }

    @Test
    fun linksToOtherSitesOpenOutsideTheApp() {
        val client = shadowOf(webView).webViewClient
        // False keeps same-site links inside the WebView. True means the activity took the link
        // itself and opened the other site with ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://one.example/page"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://other.example/"), intent.data)
    }

    @Test
    fun backGoesBackInThePageElseFinishes() {
        shadowOf(webView).setCanGoBack(true)
        // With page history, back becomes one goBack and the activity stays. Without history, it
        // finishes.
        back()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsThePickToThePageOnce() {
        // Collects each value the page's callback receives, including null for a cancel.
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent? = null
        }
        // Each call opens the chooser again with a new callback and returns the Intent that the
        // activity started for a result.
        val chooser = {
            assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked.add(it) }, params))
            shadowOf(activity).nextStartedActivityForResult.intent
        }
        val intent = chooser()
        // The page gets a chooser around GET_CONTENT for any openable type, with application/pdf
        // among the extra MIME types.
        assertEquals("Choose file", intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val content = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, content.action)
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("*/*", content.type)
        assertTrue("application/pdf" in content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!)
        val uri = Uri.parse("content://files/1")
        // RESULT_OK with a data URI reaches the page as a one-element array.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked.single())
        shadowOf(activity).receiveResult(chooser(), Activity.RESULT_CANCELED, null)
        // A cancel still answers the pending callback, with null, so the page is not left waiting.
        assertNull(picked[1])
        // A repeated result sent straight to the WebView fragment, after both callbacks were
        // answered, adds nothing, so each callback hears at most once.
        fragments.findFragmentByTag(MainActivity.WEBVIEW_FRAGMENT_TAG)!!.onActivityResult(120, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(2, picked.size)
    }

    @Test
    fun appStateReachesThePageOnceItHasLoaded() {
        controller.pause()
        // A pause before the page has loaded sends no state.
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
        controller.resume()
        pageFinished()
        controller.pause()
        // After load, pausing and resuming each call applicationStateChange, with background and
        // then foreground.
        assertEquals("applicationStateChange('background')", shadowOf(webView).lastEvaluatedJavascript)
        controller.resume()
        assertEquals("applicationStateChange('foreground')", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun launchRegistersTheNotificationChannel() {
        // Same channel id as the one AppMessagingServiceTest expects posted notifications to use.
        val channel = activity.getSystemService(NotificationManager::class.java).getNotificationChannel("primary_notification_channel")
        assertEquals(activity.getString(R.string.channel_name), channel.name)
        assertEquals(activity.getString(R.string.channel_description), channel.description)
    }
}
