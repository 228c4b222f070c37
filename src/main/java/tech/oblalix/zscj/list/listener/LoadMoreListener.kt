/*
 * Passes the adapter library's load-more callback straight to ListAdapter.loadMore; the context
 * argument is never stored.
 */
package tech.oblalix.zscj.list.listener

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter

import tech.oblalix.zscj.list.adapter.ListAdapter

class LoadMoreListener(context: Context, private val mAdapter: ListAdapter) : BaseQuickAdapter.RequestLoadMoreListener {

    override fun onLoadMoreRequested() {
        mAdapter.loadMore()
    }
}
