/*
 * Click handler that opens DetailActivity for a list entry, wrapping its url and optional title in
 * a StartOption passed as an intent extra.
 */
package tech.oblalix.zscj.main.listener

import android.content.Context
import android.content.Intent
import android.view.View
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.shared.model.StartOption

/**
 * title defaults to null, so callers may supply only the url.
 */
class TabListItemClickListener(private val context: Context, private val url: String,private  val title:String? = null) :
    View.OnClickListener {

    override fun onClick(view: View) {
        val intent = Intent(context, DetailActivity::class.java)

        // DetailActivity reads the StartOption back under the same "option" key.
        intent.putExtra("option", StartOption(url,title))
        context.startActivity(intent)
    }
}
