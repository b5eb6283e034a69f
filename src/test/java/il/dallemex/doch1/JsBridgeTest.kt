/*
 * Drives the JsBridge that MainActivity registers on its WebView under the name Android, calling
 * it as page script would. The effects are checked through Robolectric shadows: evaluated
 * JavaScript, started activities, permission requests and files in the cache folder.
 */
package il.dallemex.doch1

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The page's side of the `Android` bridge. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = shadowOf(activity.findViewById<WebView>(R.id.webView)!!)
    private val bridge = webView.getJavascriptInterface("Android") as JsBridge
    /**
     * The bridge writes a pdf here: subfolder d1_path of the cache folder, named d1file with the
     * type as its extension.
     */
    private val pdf = File(activity.cacheDir, "d1_path/d1file.pdf")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The bridge takes one JSON argument. objectBase64 holds the content that assertPdfOpened
     * expects on disk, and objectOfType gives the extension.
     */
    private fun openPdf() = bridge.InitCallback("""{"objectBase64":"JVBERi0=","objectOfType":"pdf"}""")

    private fun assertPdfOpened() {
        assertArrayEquals("%PDF-".toByteArray(), pdf.readBytes())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The file is handed out as a content URI through the app's provider with read permission
        // granted, not as a raw path.
        assertEquals("content", intent.data!!.scheme)
        assertEquals("il.dallemex.doch1.provider", intent.data!!.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        shadowOf(activity).clearNextStartedActivities()
    }

    @Test
    fun tokenReachesThePageOnceItHasLoaded() {
        bridge.InitCallback("""{"actionType":"setNotificationToken","callbackName":"cb"}""")
        idle()
        // Before onPageFinished nothing is evaluated, so a token request is held until the page
        // has loaded.
        assertNull(webView.lastEvaluatedJavascript)
        webView.webViewClient.onPageFinished(null, null)
        bridge.InitCallback("""{"actionType":"setNotificationToken","callbackName":"later"}""")
        idle()
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // After load, a request is answered through its own callbackName, with the token and the
        // platform name as two quoted arguments.
        assertEquals("later('$token', 'android')", webView.lastEvaluatedJavascript)
    }

    @Test
    fun fileWaitsForTheStoragePermissionAndStaysInItsFolder() {
        openPdf()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // The first open only asks for the permission; nothing is written until the result reports
        // a grant.
        assertFalse(pdf.exists())
        // Granting on the application too lets later permission checks pass, so the next open
        // writes at once.
        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertPdfOpened()
        pdf.delete()
        openPdf()
        // The last request is still the same object, which shows the second open asked again for
        // nothing.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertPdfOpened()
        // Makes d1file.x a real folder so that d1_path/d1file.x/../../evil would resolve on disk
        // to cacheDir/evil. The checks below show nothing is written there and no viewer is
        // started.
        File(pdf.parentFile, "d1file.x").mkdir()
        bridge.InitCallback("""{"objectBase64":"JVBERi0=","objectOfType":"x/../../evil"}""")
        assertFalse(File(activity.cacheDir, "evil").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun dialerDialsOnlyANumber() {
        // An empty string starts nothing. A number yields ACTION_DIAL with a tel: URI, which opens
        // the dialer without placing the call.
        bridge.dialer("")
        assertNull(shadowOf(activity).nextStartedActivity)
        bridge.dialer("0501234567")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals(Uri.parse("tel:0501234567"), intent.data)
    }
}
