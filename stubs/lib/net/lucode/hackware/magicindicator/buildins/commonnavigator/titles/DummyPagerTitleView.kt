// Part of the small working replacement for MagicIndicator (not served): a blank title that only
// takes its place in the row.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class DummyPagerTitleView(context: Context) : View(context), IPagerTitleView {
    override fun onSelected(index: Int, totalCount: Int) {
        isSelected = true
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        isSelected = false
    }
}
