/*
 * Loads a drawable from the first URL passed to execute, off the main thread, then sets it on the
 * constructor's ImageView; if the load fails, the view is left unchanged.
 */
package tech.oblalix.zscj.shared.task

import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView

import java.io.IOException
import java.io.InputStream
import java.net.URL

class FetchDrawableTask(private val mImageView: ImageView) : AsyncTask<String, Void, Drawable>() {

    override fun onPostExecute(result: Drawable?) {
        result?.let {
            mImageView.setImageDrawable(result)
        }
    }

    override fun doInBackground(vararg urls: String?): Drawable? {
        try {
            Log.d("FETCHDRAWABLE", "fetching ${urls[0]}")
            val url = URL(urls[0])
            // Only the first URL is read, and use closes the stream after decoding even when
            // decoding throws.
            return (url.content as InputStream).use { Drawable.createFromStream(it, "src name") }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }
}
