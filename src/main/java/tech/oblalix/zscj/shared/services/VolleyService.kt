/*
 * Process-wide holder for one Volley request queue and an image loader backed by LruBitmapCache.
 * initialize must run before either lateinit property is read, and any later calls are ignored.
 */
package tech.oblalix.zscj.shared.services

import android.content.Context

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

import tech.oblalix.zscj.shared.LruBitmapCache

object VolleyService {
    private var initialized = false
    lateinit var requestQueue: RequestQueue
    lateinit var imageLoader: ImageLoader
    fun initialize(context: Context){
        if(initialized){
            return
        }
        requestQueue = Volley.newRequestQueue(context)
        imageLoader = ImageLoader(requestQueue, LruBitmapCache())
        initialized = true
    }
}
