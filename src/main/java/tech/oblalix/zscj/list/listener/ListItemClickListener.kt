/*
 * Handles a tap on a list row: it raises the click count shown in that row by one and opens
 * DetailActivity. The activity receives a StartOption, built from the item's page URL and title,
 * under the "option" extra.
 */
package tech.oblalix.zscj.list.listener

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.shared.model.StartOption
import tech.oblalix.zscj.shared.model.list.TreeNode

class ListItemClickListener(private val context: Context, private val item: TreeNode, private val clickView: TextView) : View.OnClickListener {
    internal val TAG = "ListItemClickListener"
    override fun onClick(view: View?) {
        // The count in the row's TextView is parsed and raised in place only; nothing here sends
        // the click anywhere.
        clickView.text = (clickView.text.toString().toInt()+1).toString()
        // The title must be non-null here, or the !! throws.
        val option = StartOption(item.content.page_url, item.content.title!!)
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("option", option)
        context.startActivity(intent)
    }
}
