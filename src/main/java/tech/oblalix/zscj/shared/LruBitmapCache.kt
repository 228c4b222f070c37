package tech.oblalix.zscj.shared

import android.graphics.Bitmap
import android.support.v4.util.LruCache

import com.android.volley.toolbox.ImageLoader

/**
 * Volley 使用的图片缓存
 */
class LruBitmapCache(sizeInKB: Int = defaultLruCacheSize) :
    LruCache<String, Bitmap>(sizeInKB),
    ImageLoader.ImageCache {
    companion object {
        /**
         * This is recomputed on each read. It is one eighth of the max heap in KB, so a 256 MB
         * heap gives 32768 KB.
         */
        val defaultLruCacheSize: Int
            get() {
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                // Use 1/8th of the available memory for this memory cache.
                return maxMemory / 8
            }
    }

    /**
     * This must be in KB to match the max size. A 100x100 ARGB_8888 bitmap is 400 * 100 / 1024 =
     * 39.
     */
    override fun sizeOf(key: String, value: Bitmap): Int {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return value.rowBytes * value.height / 1024
    }

    override fun getBitmap(url: String): Bitmap? {
        return get(url)
    }

    override fun putBitmap(url: String, bitmap: Bitmap) {
        put(url, bitmap)
    }
}
