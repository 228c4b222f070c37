// Stand-in for Crosswalk's UI client, which is not served: the engine that would call it is absent.
package org.xwalk.core

open class XWalkUIClient(protected val view: XWalkView) {
    open fun onReceivedTitle(view: XWalkView?, title: String?) {
    }
}
