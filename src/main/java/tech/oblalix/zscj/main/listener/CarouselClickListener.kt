/*
 * Click handler that logs the tap, then starts DetailActivity from the stored context with an
 * intent that carries no extras.
 */
package tech.oblalix.zscj.main.listener

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import org.json.JSONObject
import tech.oblalix.zscj.detail.DetailActivity

class CarouselClickListener(
    private val context: Context,
    private val item: JSONObject
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        Log.d("CAROUSEL", "carousel clicked")

        val intent = Intent()
        intent.setClass(context, DetailActivity::class.java)
        // No new-task flag is set, so the context is expected to be an Activity.
        context.startActivity(intent)
    }
}
