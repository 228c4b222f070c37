/*
 * Supplies one TabListItemFragment page per tab in the AppConfig tab list that matches the
 * fragment type, and reads the page count and titles from that same list.
 */
package tech.oblalix.zscj.main.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import tech.oblalix.zscj.main.TabListItemFragment
import tech.oblalix.zscj.main.TabListItemFragment.FRAGMENT_TYPE
import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.model.TabConfig

/**
 * 政事、民生适配器
 */
class TabListAdapter(fm: FragmentManager, private val appCfg: AppConfig, private val ft: FRAGMENT_TYPE) : FragmentPagerAdapter(fm) {
    private lateinit var tabs: List<TabConfig>

    init {
        when (ft) {
            FRAGMENT_TYPE.GOVERNMENT_FRAGMENT -> {
                tabs = appCfg.governmentTabs
            }
            FRAGMENT_TYPE.HUMANITY_FRAGMENT -> {
                tabs = appCfg.humanityTabs
            }
            FRAGMENT_TYPE.EXPEDIENT_FRAGMENT -> {
                tabs = appCfg.expedientTabs
            }
        }
    }

    /**
     * Passes the position through unchanged; getCount keeps it within the tab list chosen in init.
     */
    override fun getItem(tabPosition: Int): Fragment = TabListItemFragment.newInstance(ft, tabPosition, appCfg)

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(tabPosition: Int): CharSequence? = tabs[tabPosition].label
}
