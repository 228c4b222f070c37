/*
 * Shows one URL in a WebView and lets the page's JavaScript call into the app through the
 * "zscjInterface" bridge. It is started through start(), which packs the title and URL into a
 * serialized StartOption extra that onCreate reads back. When the page asks for an image,
 * JsInterface stores a callbackId here and launches a picker. onActivityResult then encodes the
 * chosen image as Base64 and passes it back to the page with evaluateJavascript. The WebView
 * follows the activity's pause, resume and destroy calls.
 */
package tech.oblalix.zscj.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebView

import java.io.ByteArrayOutputStream

import tech.oblalix.zscj.R
import tech.oblalix.zscj.detail.provider.ShareActionProvider
import tech.oblalix.zscj.shared.model.StartOption

class DetailActivity : AppCompatActivity() {
    val TAG = "DA"
    lateinit var mToolbar: Toolbar
    lateinit var mWebVeiew: WebView
    /**
     * Holds the id of the page's pending image request. Only one request is remembered, so a
     * second request overwrites the first.
     */
    var callbackId: Long = 0
    // The address of the page in the WebView, set as each page starts to load
    @Volatile var pageUrl: String? = null

    companion object {
        fun start(context: Context, title: String?, url: String?) {
            val option = StartOption(url, title)
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("option", option)

            context.startActivity(intent)
        }
    }

    /**
     * Back steps through the WebView's history first and closes the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (mWebVeiew.canGoBack()) {
            mWebVeiew.goBack()
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // The cast fails if the activity was started without the "option" extra, so it must be
        // launched through start().
        val option = intent.getSerializableExtra("option") as StartOption

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // This placeholder is used when the option carries no title.
        title = option.title ?: "加载中..."

        initWebView(option.url)
    }


    private fun initWebView(url: String?) {
        mWebVeiew = findViewById(R.id.detail_activity_webview)
        mWebVeiew.webChromeClient = WebViewChromeClient(this)
        mWebVeiew.webViewClient = WebViewClient(this)
        mWebVeiew.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
        }

        mWebVeiew.addJavascriptInterface(JsInterface(this), "zscjInterface")

        // Remote WebView debugging is switched on only in debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        mWebVeiew.loadUrl(url, null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_detail_menu, menu)

        // The share action provider gets the WebView. This relies on onCreate having already set
        // mWebVeiew.
        val actionProvider = MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share)) as ShareActionProvider
        actionProvider.setWebView(mWebVeiew)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }

        finish()
        return true
    }

    /**
     * Landscape switches to full screen and portrait restores the normal window. Any other
     * orientation, including a null config, leaves the flags unchanged.
     */
    override fun onConfigurationChanged(config: Configuration?) {
        when (config?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }

        super.onConfigurationChanged(config)
    }

    override fun onDestroy() {
        mWebVeiew.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mWebVeiew.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebVeiew.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // callbackId was set by JsInterface.pickUpImage just before the picker opened. data.data!!
        // throws if the result carries no URI.
        if (requestCode == JsInterface.REQUEST_CODE_PICKUP_IMAGE && data != null) {
            val uri = data.data!!
            val imageBase64 = getImageBase64(uri)

            // The image is embedded as a JSON string, which is safe only because the Base64 text
            // contains no quotes or line breaks.
            val jsInjectScript = JsInterface.mkCallbackScript(callbackId, "{ \"image\": \"$imageBase64\"}")

            mWebVeiew.evaluateJavascript(jsInjectScript, null)
        }
    }

    /**
     * Decodes the image twice. The first pass reads only the bounds, and the second decodes a
     * downsampled bitmap.
     */
    private fun getImageBase64(data: Uri): String {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(data)?.use { BitmapFactory.decodeStream(it, null, options) }

        // downsample large images to roughly 600px on the longer side
        val imageSize = Math.max(options.outHeight, options.outWidth)
        // For a 2000x1500 image this gives 2000 / 600.0 = 3.33, which becomes 3. The decoder
        // rounds this down to a power of two, so the image is decoded at 1000x750. Images of 600px
        // or less keep a factor of 1.
        val inSampleSize = if (imageSize > 600) (imageSize / 600.0).toInt() else 1

        options.inJustDecodeBounds = false
        options.inSampleSize = inSampleSize
        // A file that is no image gives the page an empty image.
        val bitmap = contentResolver.openInputStream(data)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return ""

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)

        val base64Str = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        // Base64.DEFAULT breaks lines every 76 characters. Removing the line breaks keeps the
        // value usable inside the injected script's string literal.
        return base64Str.replace("\n", "")
    }
}
