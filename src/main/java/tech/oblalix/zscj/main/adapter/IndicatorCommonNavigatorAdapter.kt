/*
 * Feeds a MagicIndicator CommonNavigator with one tab for each view in mViews, showing no title
 * text and a single white line indicator. getCount sets the number of tabs, getTitleView returns
 * an empty DummyPagerTitleView for every index, and getIndicator builds the line that marks the
 * current tab.
 */
package tech.oblalix.zscj.main.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView

import tech.oblalix.zscj.R

class IndicatorCommonNavigatorAdapter(private val mContext: Context, private val mViews: List<View>) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return mViews.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return DummyPagerTitleView(context)
    }

    override fun getIndicator(context: Context) : IPagerIndicator {
        val indicator = LinePagerIndicator(context);
        indicator.mode = 1
        // The colour is resolved through the constructor's mContext, not through the context
        // passed to this method.
        indicator.setColors(ContextCompat.getColor(mContext, R.color.colorWhite))
        return indicator
    }
}
