/*
 * Exposes methods that the WebView page calls from JavaScript, and builds the script that answers
 * the page. pickUpImage records the page's callbackId on the activity and opens a picker.
 * DetailActivity finishes the round trip with mkCallbackScript. getUserToken hands out the stored
 * user key only to pages served from the configured server.
 */
package tech.oblalix.zscj.detail

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import tech.oblalix.zscj.R
import tech.oblalix.zscj.shared.SharedData
import tech.oblalix.zscj.shared.model.JsBridgeCallbackResult
import tech.oblalix.zscj.shared.model.JsBridgeParam

class JsInterface(private val activity: DetailActivity) {
    val TAG : String = "JSINT"

    @JavascriptInterface
    fun pickUpImage(string_param: String) {
        val jsBridgeParam = Gson().fromJson(string_param, JsBridgeParam::class.java)
        // Bridge calls arrive off the main thread. Storing the id before launching the picker
        // means onActivityResult can find it.
        activity.callbackId = jsBridgeParam.callbackId

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        activity.startActivityForResult(intent, REQUEST_CODE_PICKUP_IMAGE)
    }

    @JavascriptInterface
    fun getUserToken(): String? {
        // The key goes only to pages of the app's own server, the one that takes it in config_url.
        val page = Uri.parse(activity.pageUrl ?: return null)
        val server = Uri.parse(activity.getString(R.string.config_url))
        // The check compares scheme and authority, so a different host, port or http instead of
        // https all give null.
        if (page.scheme != server.scheme || page.authority != server.authority) return null
        return SharedData.getUserProfile(activity)?.key
    }

    companion object {
        val REQUEST_CODE_PICKUP_IMAGE = 2

        fun mkCallbackScript(callbackId: Long, result: String): String {
            // Gson serializes the result as a JSON string field, so the page's callbackDispatch
            // receives the JSON text in quoted form.
            return "callbackDispatch(${Gson().toJson(JsBridgeCallbackResult(callbackId, result))})"
        }
    }
}
