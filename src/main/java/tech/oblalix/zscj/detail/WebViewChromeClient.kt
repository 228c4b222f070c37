/*
 * Shows JavaScript alerts as native dialogs and runs full-screen custom views, such as page video,
 * inside the hosting DetailActivity's container. onShowCustomView hides the web view and toolbar,
 * adds the page's view, stretches the container and forces landscape. onHideCustomView reverses
 * those steps and returns to portrait. The customView field carries the shown view from the show
 * call to the hide call.
 */
package tech.oblalix.zscj.detail

import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout

import tech.oblalix.zscj.R

class WebViewChromeClient(private val context: Context) : WebChromeClient() {

  /**
   * Null when the context is not a DetailActivity, and then every step that uses the activity or
   * layout is skipped.
   */
  private val activity = context as? DetailActivity
  val layout: LinearLayout? = activity?.findViewById(R.id.container)
  private var customView: View? = null

  override fun onJsAlert(view: WebView?,
                         url: String?,
                         message: String?,
                         result: JsResult?): Boolean {
    AlertDialog.Builder(context)
        .setMessage(message)
        .show()
    // Confirming at once lets the page's script continue without waiting for the dialog to close.
    // Returning true tells the WebView the alert was handled.
    result?.confirm()
    return true
  }

  override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
    super.onShowCustomView(view, callback)
    activity?.mWebVeiew?.visibility = View.GONE
    activity?.mToolbar?.visibility = View.GONE
    customView = view
    layout?.addView(view)
    val dm = DisplayMetrics()
    activity?.windowManager?.defaultDisplay?.getRealMetrics(dm)
    // In landscape the screen width becomes the container height
    layout?.layoutParams?.height = dm.widthPixels
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
  }

  override fun onHideCustomView() {
    customView?.visibility = View.GONE
    customView?.let { layout?.removeView(it) }
    customView = null
    activity?.mWebVeiew?.visibility = View.VISIBLE
    activity?.mToolbar?.visibility = View.VISIBLE
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    // Undoes the landscape height set in onShowCustomView.
    layout?.layoutParams?.height = FrameLayout.LayoutParams.MATCH_PARENT
    super.onHideCustomView()
  }
}
