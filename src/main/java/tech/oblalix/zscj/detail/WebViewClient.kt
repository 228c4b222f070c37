package tech.oblalix.zscj.detail

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView

const val TAG = "WVC"

class WebViewClient(private val context: Context) : android.webkit.WebViewClient() {

  /**
   * This is the older String overload. Both overloads send tel and zscj links the same way.
   */
  override fun shouldOverrideUrlLoading(view: WebView?, urlString: String?): Boolean {
    if (urlString != null) {
      val url = Uri.parse(urlString)
      when {
        // Returning true stops WebView loading the link itself. Other schemes fall through to the
        // default handling.
        isTelUrl(url) -> return handleTelUrl(url)
        isZscjUrl(url) -> return handleZscjUrl(url)
      }
    }
    return super.shouldOverrideUrlLoading(view, urlString)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
    if (request != null) {
      val url = request.url
      when {
        isTelUrl(url) -> return handleTelUrl(url)
        isZscjUrl(url) -> return handleZscjUrl(url)
      }
    }
    return super.shouldOverrideUrlLoading(view, request)
  }

  private fun handleZscjUrl(url: Uri): Boolean {
    startDetailView(url);
    return true
  }

  private fun startDetailView(url: Uri) {
    // A zscj link carries its target in the "url" and "title" query parameters. A missing one is
    // passed on as null, and the new screen shows its placeholder title or loads nothing.
    // A link such as zscj:?url=...&title=... is opaque, so its query is read as a hierarchical one.
    val link = if (url.isOpaque) Uri.parse("zscj://" + url.encodedSchemeSpecificPart) else url
    val linkUrl = link.getQueryParameter("url")
    val title = link.getQueryParameter("title")
    DetailActivity.start(context, title, linkUrl)
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    // The JavaScript bridge reads the page's address to tell the app's own pages from others.
    (context as? DetailActivity)?.pageUrl = url
    super.onPageStarted(view, url, favicon)
  }

  private fun isZscjUrl(url: Uri): Boolean {
    return url.scheme == "zscj"
  }

  private fun handleTelUrl(url: Uri): Boolean {
    // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = url
    context.startActivity(intent)
    return true
  }

  private fun isTelUrl(url: Uri)
      = url.scheme == "tel"
}
