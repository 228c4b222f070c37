// Stand-in for the Crosswalk web engine's view, which is not served: a whole web engine is not
// rebuilt. It only holds the page's url and title, which the Crosswalk-era classes read.
package org.xwalk.core

import android.content.Context
import android.view.View

open class XWalkView(context: Context) : View(context) {
    var url: String = ""
    var title: String = ""
}
