/*
 * Logs a web view's page-load progress as a plain decimal number under the tag WebView.
 */
package tech.oblalix.zscj.detail

import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView

class GWebViewChromeClient : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        Log.d("WebView", String.format("%d", newProgress))
    }
}
