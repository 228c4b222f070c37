/*
 * Keeps the detail activity's title in step with each page title that the XWalk view reports.
 */
package tech.oblalix.zscj.detail

import org.xwalk.core.XWalkUIClient
import org.xwalk.core.XWalkView

class MyXWalkUIClient(private val activity: DetailActivity, view: XWalkView) : XWalkUIClient(view) {

    override fun onReceivedTitle(view: XWalkView?, title: String?) {
        activity.title = title
        super.onReceivedTitle(view, title)
    }
}
