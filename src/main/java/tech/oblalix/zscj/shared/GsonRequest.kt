/*
 * Makes a Volley request that turns its response into an object of clazz. Volley calls
 * parseNetworkResponse off the main thread, which decodes the body with the charset from the
 * headers and parses it with Gson. The parsed object, with its cache headers, is later passed to
 * deliverResponse and on to the listener.
 */
package tech.oblalix.zscj.shared

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Volley 支持, 解析 json 到指定实体
 */
class GsonRequest<T>(
    method: Int,
    url: String,
    private val clazz: Class<T>,
    private val listener: Response.Listener<T>,
    errorListener: Response.ErrorListener
) : Request<T>(method, url, errorListener) {
    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        return try {
            // A null response decodes as an empty string, and Gson returns null for empty input,
            // so a success can carry null.
            val jsonStr = String(
                response?.data ?: ByteArray(0),
                Charset.forName(HttpHeaderParser.parseCharset(response?.headers))
            )
            Response.success(
                Gson().fromJson(jsonStr, clazz),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            // Each caught failure becomes a ParseError, which Volley sends to errorListener
            // instead of the listener.
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            Response.error(ParseError(e))
        }
    }
}
