package il.dallemex.doch1

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!

    @Test
    fun launchShowsSplashOverTheSiteWithTheBridge() {
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentByTag(MainActivity.WEBVIEW_FRAGMENT_TAG) is WebViewFragment)
        assertTrue(fragments.findFragmentByTag(MainActivity.SPLASH_FRAGMENT_TAG) is SplashFragment)
        assertEquals(R.id.container, (fragments.findFragmentByTag(MainActivity.SPLASH_FRAGMENT_TAG)!!.view!!.parent as android.view.View).id)
        assertEquals("https://one.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals("Doch1 Android application", webView.settings.userAgentString)
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") is JsBridge)
    }
}
