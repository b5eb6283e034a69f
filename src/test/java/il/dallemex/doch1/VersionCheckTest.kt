/*
 * Runs the app's version check against a local HTTPS MockWebServer and checks what each meta.json
 * answer does to the stored version and to the WebView. launchAndAnswer starts MainActivity,
 * queues two replies and waits for both requests and their callbacks. The tests then read the
 * shared preferences and the WebView shadow. The last two tests call the Gson converters directly
 * on a Retrofit built here.
 */
package il.dallemex.doch1

import android.content.Context
import android.webkit.WebView
import converter.gson.GsonConverterFactory
import il.dallemex.doch1.version.VersionInfo
import okhttp3.MediaType
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.ForwardingSource
import okio.Okio
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import retrofit2.Retrofit
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.TimeUnit

/** The version check against https://api.example, which the hosts file in src/test/resources points at this machine. */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    private val server = MockWebServer()
    /**
     * The stored version lives in MainActivity's preferences file, under the key named by
     * version_number_key.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
    private val key = RuntimeEnvironment.getApplication().getString(R.string.version_number_key)
    private val retrofit = Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build()

    @Before
    fun startServer() {
        // Using tls here runs its lazy set-up, which points the JVM trust store at the held
        // certificate before the activity's client connects. The false means no proxy tunnel is
        // expected.
        server.useHttps(tls.sslSocketFactory(), false)
        // Port 443 is the default https port, so requests to api.example land on this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443)
    }

    @After
    fun stopServer() = server.shutdown()

    /** Launches the app, moves the page on, then answers both checks (view creation and resume) with [body]. */
    private fun launchAndAnswer(body: String): ShadowWebView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)!!
        // Moves the page off the start URL, so a reload back to it shows in lastLoadedUrl.
        webView.loadUrl("https://one.example/page")
        repeat(2) { server.enqueue(MockResponse().setBody(body)) }
        // Waits up to 10 s for each request. A check that never arrives gives a null path and
        // fails the test.
        repeat(2) { assertEquals("/meta.json", server.takeRequest(10, TimeUnit.SECONDS)?.path) }
        // OkHttp names a call's thread after its URL until the callback has returned.
        for (i in 0..1000) {
            // Polls up to about 10 s (1001 tries, 10 ms apart) until no such thread is left,
            // meaning both callbacks have finished.
            if (Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp https://api.example") }) break
            Thread.sleep(10)
        }
        return shadowOf(webView)
    }

    @Test
    fun newVersionIsStoredAndClearsCacheAndReloads() {
        val webView = launchAndAnswer("""{"version":"2"}""")
        assertEquals("2", prefs.getString(key, null))
        assertTrue(webView.wasClearCacheCalled())
        // A new version is saved, the WebView cache is cleared and the start URL is loaded again.
        assertEquals("https://one.example", webView.lastLoadedUrl)
    }

    @Test
    fun storedVersionChangesNothing() {
        // commit writes synchronously, so the stored version is in place before the launch reads
        // it.
        prefs.edit().putString(key, "2").commit()
        val webView = launchAndAnswer("""{"version":"2"}""")
        assertFalse(webView.wasClearCacheCalled())
        assertEquals("https://one.example/page", webView.lastLoadedUrl)
    }

    @Test
    fun secondJsonValueIsRefusedAndChangesNothing() {
        // Two JSON values in one body are refused as a whole: neither 3 nor 4 is stored and
        // nothing is reloaded.
        val webView = launchAndAnswer("""{"version":"3"}{"version":"4"}""")
        assertNull(prefs.getString(key, null))
        assertFalse(webView.wasClearCacheCalled())
        assertEquals("https://one.example/page", webView.lastLoadedUrl)
    }

    @Test
    fun requestBodiesAreUtf8Json() {
        val body = retrofit.requestBodyConverter<Map<String, String>>(Map::class.java, arrayOf(), arrayOf())
            .convert(mapOf("name" to "\u05d3\u05d5\u05d7"))!!
        assertEquals(MediaType.get("application/json; charset=UTF-8"), body.contentType())
        val written = Buffer().also { body.writeTo(it) }.readByteArray()
        assertArrayEquals("{\"name\":\"\u05d3\u05d5\u05d7\"}".toByteArray(Charsets.UTF_8), written)
    }

    @Test
    fun refusedResponseBodyIsClosed() {
        var closed = false
        // Wraps the source only to record whether close is called.
        val source = object : ForwardingSource(Buffer().writeUtf8("""{"version":"3"}{"version":"4"}""")) {
            override fun close() { closed = true }
        }
        val converter = retrofit.responseBodyConverter<VersionInfo>(VersionInfo::class.java, arrayOf())
        // Length -1 means unknown. convert must throw on the second value and still close the
        // body.
        assertThrows(Exception::class.java) { converter.convert(ResponseBody.create(null, -1, Okio.buffer(source))) }
        assertTrue(closed)
    }

    companion object {
        /** A certificate for api.example, and a trust store that holds it for the app's client. */
        private val tls: HandshakeCertificates by lazy {
            // A self-signed certificate naming api.example, so hostname checks against it pass.
            val certificate = HeldCertificate.Builder().addSubjectAlternativeName("api.example").build()
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("api.example", certificate.certificate())
            // Written to a temp PKCS12 file because the javax.net.ssl.trustStore property names a
            // file. The default trust then accepts the server.
            val file = File.createTempFile("trust", ".p12")
            file.deleteOnExit()
            file.outputStream().use { store.store(it, "secret".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "secret")
            // The server presents this same held certificate.
            HandshakeCertificates.Builder().heldCertificate(certificate).build()
        }
    }
}
