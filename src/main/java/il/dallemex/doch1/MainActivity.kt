/*
 * Hosts a web view fragment covered by a splash fragment, and removes the splash once the web page
 * reports that loading finished. On first creation both fragments go into the same container in
 * one transaction, the splash added last so it sits on top. When the activity is recreated from
 * saved state, the fragment manager restores them instead. The back key first walks the web view's
 * history, then pops fragment entries, and closes the task when a single entry is left.
 */
package il.dallemex.doch1

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity(), WebViewFragment.PageFinishedListener {
    private fun showSplashFragment() {
        Log.d("mainActivity", "startSplashFragment")
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val splashFragment: SplashFragment = SplashFragment()
        // Both adds share one transaction, so together they form a single back-stack entry, which
        // makes backStackEntryCount 1 after startup.
        fragmentTransaction.add(R.id.container, WebViewFragment(), WEBVIEW_FRAGMENT_TAG).addToBackStack(null)
        fragmentTransaction.add(R.id.container, splashFragment, SPLASH_FRAGMENT_TAG).addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onWebPageFinished() {
        // The cast requires the splash fragment to be present under its tag.
        val fragmentSplashScreen = supportFragmentManager.findFragmentByTag(SPLASH_FRAGMENT_TAG) as SplashFragment
        // Page loading finishes asynchronously, possibly after state was saved, so the removal
        // allows state loss rather than throwing.
        supportFragmentManager.beginTransaction().remove(fragmentSplashScreen).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // The splash removal is not added to the back stack, so the count stays at 1 and back
        // closes the task instead of popping the web view off.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finishAndRemoveTask()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            showSplashFragment()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // onKeyDown runs before onBackPressed. Returning true when the web view has history
        // consumes the key, so fragment popping happens only once page history is exhausted.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val WEBVIEW_FRAGMENT_TAG = "webViewFragment"
        const val SPLASH_FRAGMENT_TAG = "splashFragment"
    }
}
