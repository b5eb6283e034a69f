/*
 * Receives calls from the page's JavaScript and turns each one into a call on an optional
 * Listener; when no listener was given, every call is ignored. InitCallback parses a JSON object.
 * A setNotificationToken action stores a callback name and then asks for a push token. Any other
 * action is treated as a file given as base64 content plus a MIME type. The stored name is read
 * back later through getCallbackName, so the token can reach the page only after InitCallback has
 * set it.
 */
package il.dallemex.doch1

import android.util.Log
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

class JsBridge(listener: Listener?) {
    private val listener: Listener?
    private var callbackName: String? = null
    /**
     * Entry point called from the page's JavaScript.
     * @param json
     * Defines which action is specified, and which parameters is provided
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun InitCallback(json: String) {
        val actionTypeObject = JSONObject(json)
        if (actionTypeObject.opt("actionType") == "setNotificationToken") {
            // The name is stored before the request so the asynchronous token result can later be
            // passed to this page function. A missing key makes the JSON lookup throw, and a
            // non-string value makes the cast throw, in both cases before any request is made.
            callbackName = actionTypeObject["callbackName"] as String
            setNotificationToken()
        } else {
            // Every other action lands here, including a missing actionType. Both keys must be
            // present strings, or the lookup or cast throws.
            val base64File = actionTypeObject["objectBase64"] as String
            val mimeType = actionTypeObject["objectOfType"] as String
            forwardFile(base64File, mimeType)
        }
    }

    private fun forwardFile(base64File: String, mimeType: String) {
        if (listener != null) {
            listener.openBase64File(base64File, mimeType)
        }
    }

    @JavascriptInterface
    fun dialer(phoneNumber: String?) {
        Log.d("loggerTag", "dialer phoneNumber: $phoneNumber")
        // Null or empty numbers are dropped without reaching the listener.
        if (phoneNumber != null && phoneNumber.length > 0) {
            if (listener != null) {
                listener.dialPhoneNumber(phoneNumber)
            }
        }
    }

    @JavascriptInterface
    fun setNotificationToken() {
        if (listener != null) {
            listener.requestPushToken()
        }
    }


    fun getCallbackName(): String? {
        return callbackName
    }


    interface Listener {
        fun dialPhoneNumber(phoneNumber: String)
        fun requestPushToken()
        fun openBase64File(base64File: String, fileType: String)
    }

    init {
        this.listener = listener
    }
}
