/*
 * Routes a tap on an adapter row to the next screen. The tapped position indexes the item list the
 * listener was built with. List-type items open ListActivity and every other item opens
 * DetailActivity. Each screen receives the item's url and label as a StartOption extra.
 */
package tech.oblalix.zscj.main.listener

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView

import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.list.ListActivity
import tech.oblalix.zscj.shared.model.ContentType
import tech.oblalix.zscj.shared.model.ModuleItem
import tech.oblalix.zscj.shared.model.StartOption

/**
 * 列表项目点击时的处理
 */
class ModuleItemClickListener(private val context: Context, private val items: List<ModuleItem>) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position indexes items directly, so items must be the same list that backs the adapter,
        // or the lookup can go out of range.
        Log.d("MICL", items[position].toString())
        val item = items[position]
        if (item.sm == ContentType.List)
            showActivity(item, ListActivity::class.java)
        else
            showActivity(item, DetailActivity::class.java)
    }

    private fun showActivity(item: ModuleItem, cls: Class<*>) {
        val intent = Intent(context, cls)
        intent.putExtra("option", StartOption(item.url, item.label))
        context.startActivity(intent)
    }
}
