/*
 * Shows the site in a WebView and links it to the device. It registers a JsBridge under the name
 * Android and acts as that bridge's listener, so it can dial numbers, fetch a Firebase push token
 * and open base64 files sent by the page. Calls into the page go through evaluateJs, which does
 * nothing until the first page finish sets pageLoaded. A remote version check compares the fetched
 * version with the one saved in the activity's preferences; when they differ, it clears the cache
 * and reloads the home page. File uploads pass from the WebChromeClient through an activity result
 * back to the stored filePathCallback.
 */
package il.dallemex.doch1

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import il.dallemex.doch1.firebaseMessaging.AppMessagingService
import il.dallemex.doch1.version.VersionInfo
import il.dallemex.doch1.version.VersionService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WebViewFragment : Fragment(), JsBridge.Listener {

    /**
     * Loaded in onCreateView with an empty default before any version check starts. The check's
     * callback compares against it, so it must be set first.
     */
    private lateinit var lastVersionSharedPref : String
    /**
     * Set on the first page finish and never reset; evaluateJs drops every script until then.
     */
    private var pageLoaded = false
    private lateinit var jsBridge: JsBridge
    private var pageListener: PageFinishedListener? = null
    /**
     * Held between onShowFileChooser and onActivityResult, then cleared after the result is
     * delivered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Pairs startActivityForResult with the matching branch in onActivityResult.
     */
    private val fileChooserRequestCode = 120
    /**
     * The pending file and its type are kept while the storage permission request is open and read
     * back in onRequestPermissionsResult. A second file sent before the answer replaces the first.
     */
    private lateinit var base64File: String
    private lateinit var fileType: String
    private lateinit var webView: WebView
    /**
     * Also fixes the host that stays inside the web view; links to any other host are sent out of
     * the app.
     */
    private var homeUrl = "https://one.example"

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel id is shared with AppMessagingService's companion. Creating a channel
            // whose id already exists updates it rather than adding another.
            val channel = NotificationChannel(AppMessagingService.companion.channelId, name, importance).apply {
                this.description = description
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun acceptedMimeTypes(): Array<String> {
        // Passed as EXTRA_MIME_TYPES alongside the wildcard intent type, so the picker filters by
        // this list.
        return arrayOf(
            "image/*",
            "application/pdf",
            "application/msword",
            "application/x-msmetafile",
            "application/vnd.semf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
    }

    @Throws(IOException::class)
    private fun saveAndOpenFile(base64File: String, mimeType: String) {
        // Base64.decode throws IllegalArgumentException on malformed input, before anything is
        // written.
        val toWrite = Base64.decode(base64File, Base64.DEFAULT)
        val cacheDir = File(activity?.cacheDir, "d1_path")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // The type becomes the file extension, so "pdf" gives d1file.pdf. Each file of the same
        // type overwrites the previous one.
        val myFile = File(cacheDir, "d1file.$mimeType")
        // Rejects names that resolve outside the folder. For example, a type of "/../../x" makes
        // the canonical path leave d1_path. The trailing separator stops a sibling folder such as
        // d1_path2 from passing the prefix test.
        if (!myFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            Log.w("loggerTag", "file name outside of cache folder")
            return
        }
        // The false flag truncates any existing file rather than appending to it.
        FileOutputStream(myFile, false).use { fileOutputStream ->
            fileOutputStream.write(toWrite)
            fileOutputStream.flush()
        }
        // The authority must match a FileProvider declared with this name, or getUriForFile
        // throws.
        val contentUri = FileProvider.getUriForFile(
            activity!!, "il.dallemex.doch1.provider", myFile
        )
        val intent = Intent(Intent.ACTION_VIEW)
        // Assigning flags replaces them all, so the read grant has to be added afterwards, as it
        // is below.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.action = Intent.ACTION_VIEW
        intent.data = contentUri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity!!.startActivity(intent)
    }

    /**
     * Results are discarded through EmptyValueCallback, and a log line is written only when a
     * message is given.
     */
    private fun evaluateJs(js: String, logMessage: String? = null) {
        if (!pageLoaded) {
            return
        }
        webView.evaluateJavascript(js, EmptyValueCallback)
        if (logMessage != null) {
            Log.d("loggerTag", logMessage)
        }
    }

    private fun sendTokenToJs(token: String) {
        val callbackName = jsBridge.getCallbackName()
        if (callbackName != null) {
            // A callback name of onToken and a token of abc give the script onToken('abc',
            // 'android'). Nothing is sent if no name was stored.
            evaluateJs(callbackName + "('" + token + "', '" + "android" + "')")
        }
    }

    /**
     * Runs on every page finish and on page request. The listener fires later, and the catch
     * covers only synchronous failures from starting the request.
     */
    @SuppressLint("StringFormatInvalid") fun fetchPushToken() {
        try {
            val instance = FirebaseInstanceId.getInstance()
            instance.instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("loggerTag", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token: String? = task.result?.token

                    // Pass the token to the page and log its arrival
                    if (token != null) {
                        sendTokenToJs(token)
                        Log.d("loggerTag", "token received")
                    }
                })
        } catch (e: Exception) {
            Log.d("loggerTag", e.message, e)
        }
    }

    fun notifyAppState(foreground: Boolean) {
        // Cookies are flushed to storage even before the first page finish, when the script that
        // follows is dropped.
        CookieManager.getInstance().flush()

        val state = if (foreground) "foreground" else "background"
        evaluateJs("applicationStateChange('$state')", "notifyApplicationStateChange: $state")
    }

    private fun checkForCleanCache(){
                // Runs from both onCreateView and onResume, so at startup two requests can be in
                // flight. Responses arrive on the main thread one at a time, so the first new
                // version saves itself and the second then compares equal, giving a single reload.
                val versionCall: Call<VersionInfo>? = VersionService.companion.create().fetchMeta()
                Log.d("onResponse ", "checkForCleanCache")
                versionCall?.enqueue(object : Callback<VersionInfo> {
                    override fun onResponse(call: Call<VersionInfo>, response: Response<VersionInfo>) {
                        val version = response.body()?.version
                        Log.d("onResponse ", version.toString())

                        // The isAdded check keeps the web view from being touched after the
                        // fragment is detached. A null body or a failed call leaves everything
                        // unchanged.
                        if (version != null && version != lastVersionSharedPref && isAdded) {
                            Log.d("onResponse ", "lastVersionSharedPref is difrente")
                            saveVersion(version)
                            webView.clearCache(true)
                            webView.loadUrl(homeUrl)
                        }
                    }

                    override fun onFailure(call: Call<VersionInfo>, t: Throwable) {}
                })
    }

    // Stores the latest version in the activity's preferences
    fun saveVersion( version: String) {
        // The field is updated before preferences are touched, so later checks compare against the
        // new value. apply writes it asynchronously.
        lastVersionSharedPref = version;
        val sharedPref = activity!!.getPreferences(Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            putString(getString(R.string.version_number_key), version)
            apply()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback != null) {
                // Runs on cancel too, with parseResult giving null; the web view needs this answer
                // before it can open another chooser.
                filePathCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            }
            filePathCallback = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be MainActivity, or the cast throws.
        pageListener = context as MainActivity
    }

    override fun dialPhoneNumber(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phoneNumber")
        this.startActivity(intent)
    }

    override fun requestPushToken() {
        fetchPushToken()
    }

    override fun openBase64File(base64File: String, fileType: String) {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The file data is stored right after the request, and the answer arrives later, on
            // request code 100, in onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            this.base64File = base64File
            this.fileType = fileType
        } else {
            try {
                saveAndOpenFile(base64File, fileType)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.web_view_fragment, null, false)
        // Remote debugging of web contents is on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(activity!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        createNotificationChannel()
        // looks at the shared pref and sets the last version
        val sharedPref = activity!!.getPreferences(Context.MODE_PRIVATE)
        // Read before checkForCleanCache below, whose callback compares against this value;
        // webView is also assigned before that call for the same reason.
        lastVersionSharedPref  = sharedPref.getString(getString(R.string.version_number_key), "").toString()

        CookieManager.getInstance().flush()
        webView = view.findViewById(R.id.webView)
        checkForCleanCache()
        webView.getSettings().setUserAgentString("Doch1 Android application")
        webView.getSettings().javaScriptEnabled = true
        webView.getSettings().setAppCacheEnabled(false)
        webView.getSettings().domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Only the site opens here, where the bridge is; links to other sites open outside the app
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A page on the same host as homeUrl stays in the view. Any other host, or a link
                // with no host such as tel:, goes to an outside app.
                if (Uri.parse(url).host == Uri.parse(homeUrl).host) {
                    return false
                }
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d("mainActivity", "onPageFinished")
                // Set before the token fetch so the script carrying the token can run once the
                // token arrives.
                pageLoaded = true

                fetchPushToken()
                // remove fragment by tag
                if (pageListener != null) {
                    // Called on every page finish, not only the first.
                    pageListener!!.onWebPageFinished()
                }
            }
        }

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                // Returning true commits to answering this callback later, which onActivityResult
                // does.
                this@WebViewFragment.filePathCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)

                // Set Intent's type to accepted
                i.putExtra(Intent.EXTRA_MIME_TYPES, acceptedMimeTypes())
                i.type = "*/*"

                // Then add Intent chooser
                this@WebViewFragment.startActivityForResult(
                    Intent.createChooser(i, "Choose file"),
                    fileChooserRequestCode
                )

                return true
            }
        })
        jsBridge = JsBridge(this)
        // The page reaches the bridge as the global name Android. It is registered before loadUrl
        // so the first page can already see it.
        webView.addJavascriptInterface(jsBridge, "Android")
        webView.loadUrl(homeUrl)
        Log.d("onResponse ", "loadUrl")
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a later page finish no longer reaches an activity this fragment has
        // left.
        pageListener = null
    }

    override fun onPause() {
        super.onPause()
        // Tells the page it went to the background; onResume sends the opposite signal.
        notifyAppState(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches the code used in openBase64File. If permission is denied, the pending file is
        // dropped.
        if (requestCode == 100) {
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    saveAndOpenFile(base64File, fileType)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        notifyAppState(true)
        // Every return to the foreground repeats the version check.
        checkForCleanCache()

    }

    /**
     * Implemented by the host activity to hear when a page finished loading.
     */
    interface PageFinishedListener {
        fun onWebPageFinished()
    }
}
