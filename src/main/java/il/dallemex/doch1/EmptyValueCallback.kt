/*
 * A do-nothing callback that discards the string value handed to it.
 */
package il.dallemex.doch1

import android.webkit.ValueCallback

internal object EmptyValueCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
    }
}
