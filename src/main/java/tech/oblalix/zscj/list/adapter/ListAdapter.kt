/*
 * Shows a paged list of TreeNode entries in a RecyclerView, fetched as JSON through Volley. Item
 * rows are followed by one footer row while more pages may exist, and binding that footer calls
 * loadMore, which requests the next page through LoadingViewHolder.loadPage. On success the page's
 * children are appended, currentPage advances, the next-page flag is set from the response and the
 * whole list is redrawn. On failure a toast is shown and the footer retries the next time it is
 * bound.
 */
package tech.oblalix.zscj.list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.NetworkImageView
import com.google.gson.Gson

import org.json.JSONObject

import java.util.Date

import tech.oblalix.zscj.R
import tech.oblalix.zscj.list.listener.ListItemClickListener
import tech.oblalix.zscj.shared.model.list.TreeNode
import tech.oblalix.zscj.shared.services.VolleyService

class ListAdapter(private val context: Context, private val url: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One-based number of the next page to request; it rises by one only after a successful load.
     */
    private var currentPage: Int = 1
    private val PAGE_SIZE: Int = 20
    private val items = mutableListOf<TreeNode>()
    /**
     * Starts true so that an empty list still has a footer row, and binding that row triggers the
     * first load.
     */
    private var haveNextPage = true
    // True while a page request is pending, so binding the footer again asks for no second copy
    private var loading = false

    override fun getItemViewType(position: Int): Int {
        when {
            // Positions past the loaded items can only be the footer, since getItemCount adds at
            // most one extra row.
            position < items.size -> return ViewType.ItemView.ordinal
            else -> return ViewType.LoadingView.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // fromInt looks types up by value, and each entry's value equals its ordinal, so the
        // ordinal returned by getItemViewType maps back to the same type.
        return when (ViewType.fromInt(viewType)) {
            ViewType.LoadingView -> {
                val view = inflater.inflate(R.layout.activity_list_recyclerview_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.activity_list_recyclerview_item, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    /**
     * With 20 items loaded and another page expected, the count is 21, and position 20 is the
     * footer.
     */
    override fun getItemCount(): Int =
            if (haveNextPage) items.size + 1 else items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding the footer is what pulls the next page, so scrolling to the end of the list
        // drives paging.
        when (holder) {
            is LoadingViewHolder -> loadMore()
            is ItemViewHolder ->
                holder.updateUI(context, items[position])
        }
    }

    fun loadMore() {
        if (loading) return
        loading = true
        LoadingViewHolder.loadPage(url, currentPage, PAGE_SIZE, {
            // A failed page is told to the user; the footer asks for it again when bound again
            loading = false
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show()
        }) {
            loading = false
            // A response without children adds nothing, and the next line then ends paging, so the
            // footer disappears.
            it.children?.let { children -> items.addAll(children.items) }
            // A non-null next link is the only sign that another page exists.
            haveNextPage = it.children?.next != null
            currentPage++
            notifyDataSetChanged()
        }
    }

    class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val icon: NetworkImageView = view.findViewById(R.id.list_item_icon)
        val title: TextView = view.findViewById(R.id.list_item_title)
        val time: TextView = view.findViewById(R.id.list_item_subtitle_time)
        val clicks: TextView = view.findViewById(R.id.list_item_subtitle_clicks)

        fun updateUI(context: Context, item: TreeNode) {
            icon.setImageUrl(item.content.icon, VolleyService.imageLoader)
            title.text = item.content.title
            time.text = getAge(item.content.publish)
            clicks.text = item.content.clicks.toString()
            view.setOnClickListener(ListItemClickListener(context, item, clicks))
        }

        private fun getAge(publishMillis: Long): String {
            // Milliseconds elapsed since publication, measured against the device clock.
            val duration = (Date().time - publishMillis)
            val oneMonth = 1000L * 60L * 60L * 24L * 30.417
            val oneYear = 12 * oneMonth
            // Picks the largest unit that fits and truncates toward zero. For example, 90,000 ms
            // is not under a minute but is under an hour, so 90000 / 60000 gives 1 and the result
            // is "1分钟前". A month counts as 30.417 days and a year as twelve such months.
            val duration2display = when {
                duration < 1000L * 60L -> "${(duration / (1000)).toInt()}秒"
                duration < 1000L * 60L * 60L -> "${(duration / (1000L * 60L)).toInt()}分钟"
                duration < 1000L * 60L * 60L * 24L -> "${(duration / (1000L * 60L * 60L)).toInt()}小时"
                duration < oneMonth -> "${(duration / (1000L * 60L * 60L * 24L)).toInt()}天"
                duration < oneYear -> "${(duration / oneMonth).toInt()}个月"
                else -> "${(duration / oneYear).toInt()}年"
            }
            return "${duration2display}前"
        }
    }


    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun loadPage(url: String, page: Int, page_size: Int, onError: ()->Unit, onRequest: (TreeNode)->Unit) {
                val requestQueue = VolleyService.requestQueue
                // Page numbers become offsets: page 3 with a size of 20 gives offset=40&limit=20.
                val url_with_params = "$url?offset=${(page-1)*page_size}&limit=$page_size"
                val listener = object: Response.Listener<JSONObject>{
                    override fun onResponse(ret: JSONObject?) {
                        // The whole JSON object maps to one TreeNode, whose children hold this
                        // page's items and the next link.
                        val data = Gson().fromJson(ret.toString(), TreeNode::class.java)
                        onRequest(data)
                    }
                }
                val error_listener = Response.ErrorListener {
                    onError()
                }
                val json_request = JsonObjectRequest(
                        Request.Method.GET, url_with_params, null, listener, error_listener)
                // The request runs asynchronously on the shared queue, so loadPage returns at once
                // and one of the callbacks runs later.
                requestQueue.add(json_request)
            }
        }
    }

    enum class ViewType(val value: Int){
        LoadingView(0),
        ItemView(1);

        companion object {
            private val map = values().associateBy(ViewType::value)
            fun fromInt(type: Int) = map[type]
        }
    }
}
