// Part of the small working replacement for MagicIndicator (not served): what a MagicIndicator
// drives.
package net.lucode.hackware.magicindicator

interface IPagerNavigator {
    fun onAttachToMagicIndicator()
    fun onDetachFromMagicIndicator()
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int)
}
