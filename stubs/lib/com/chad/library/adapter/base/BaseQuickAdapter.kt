// Stand-in for BaseRecyclerViewAdapterHelper's adapter, which is not served: only the load-more
// listener interface that the app implements.
package com.chad.library.adapter.base

abstract class BaseQuickAdapter {
    interface RequestLoadMoreListener {
        fun onLoadMoreRequested()
    }
}
