// Part of the small working replacement for MagicIndicator (not served): marks the selected
// page under the titles, whose bounds the navigator hands it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.graphics.Rect

interface IPagerIndicator {
    fun onPositionDataProvide(titleBounds: List<Rect>)
    fun onPageScrolled(position: Int, positionOffset: Float)
}
