// Part of the small working replacement for MagicIndicator (not served): a row of one title view
// a page, with the adapter's indicator drawn over it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context), IPagerNavigator {
    /** In adjust mode the titles share the navigator's width equally. */
    var isAdjustMode = false
    var adapter: CommonNavigatorAdapter? = null
    /**
     * Titles sit in a plain LinearLayout that never scrolls, so titles wider than the view are cut
     * off here. MagicIndicator's CommonNavigator puts them in a HorizontalScrollView outside
     * adjust mode.
     */
    private val titleContainer = LinearLayout(context)
    private var indicator: IPagerIndicator? = null
    private var selected = 0

    override fun onAttachToMagicIndicator() {
        removeAllViews()
        titleContainer.removeAllViews()
        addView(titleContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i) as View
            val params = if (isAdjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            titleContainer.addView(title, params)
        }
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        onPageSelected(selected)
    }

    override fun onDetachFromMagicIndicator() {
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        indicator?.onPositionDataProvide((0 until titleContainer.childCount).map {
            val title = titleContainer.getChildAt(it)
            Rect(title.left, title.top, title.right, title.bottom)
        })
        indicator?.onPageScrolled(selected, 0f)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPageScrolled(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        selected = position
        for (i in 0 until titleContainer.childCount) {
            val title = titleContainer.getChildAt(i) as IPagerTitleView
            if (i == position) title.onSelected(i, titleContainer.childCount)
            else title.onDeselected(i, titleContainer.childCount)
        }
        indicator?.onPageScrolled(position, 0f)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
