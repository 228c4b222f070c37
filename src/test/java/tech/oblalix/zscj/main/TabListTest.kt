/*
 * Robolectric tests of the main page's tab lists. TabListAdapter gives a pager one list per tab of
 * a kind of page. RecyclerViewListAdapter builds a tab's rows, header rows first, and loads its
 * items in pages from the local server. setUp fetches and parses the served configuration
 * directly, so each test gets its own AppConfig without running the splash screen.
 */
package tech.oblalix.zscj.main

import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import tech.oblalix.zscj.Backend
import tech.oblalix.zscj.R
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.main.TabListItemFragment.FRAGMENT_TYPE
import tech.oblalix.zscj.main.adapter.RECYCLERVIEW_ITEM_TYPE_LOADING
import tech.oblalix.zscj.main.adapter.RECYCLERVIEW_ITEM_TYPE_NORMAL
import tech.oblalix.zscj.main.adapter.RECYCLERVIEW_ITEM_TYPE_SLIDE
import tech.oblalix.zscj.main.adapter.RECYCLERVIEW_ITEM_TYPE_SOLAGAN
import tech.oblalix.zscj.main.adapter.RECYCLERVIEW_ITEM_TYPE_TV
import tech.oblalix.zscj.main.adapter.RecyclerViewListAdapter
import tech.oblalix.zscj.main.adapter.TabListAdapter
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.model.StartOption
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TabListTest {
    private lateinit var config: AppConfig

    @Before
    fun setUp() {
        resetAppState()
        // AppConfig.parse takes the text served by the config endpoint; each test gets a fresh
        // copy.
        config = AppConfig.parse(URL("http://localhost:9090/config/").readText())
    }

    @Test
    fun firstGovernmentTabShowsSloganTvAndItemsThatOpenDetail() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pager is given an id because fragments are placed into their container by id.
        val pager = ViewPager(activity).apply { id = R.id.page1 }
        activity.setContentView(pager)
        pager.adapter = TabListAdapter(activity.supportFragmentManager, config, FRAGMENT_TYPE.GOVERNMENT_FRAGMENT)
        assertEquals("要闻", pager.adapter!!.getPageTitle(0))

        fun list() = activity.findViewById<RecyclerView>(R.id.fragment_tablistitem_recycler_view)
        // Row 2 is the first item after the two header rows, so waiting for it means waiting for
        // the first page.
        idleUntil { list()?.findViewHolderForAdapterPosition(2) != null }
        fun row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView
        // The first header row holds a two-page pager with its indicator set up, and the second is
        // the TV row.
        assertEquals(2, row(0).findViewById<ViewPager>(R.id.tabListItem_slide_viewpager).adapter!!.count)
        assertNotNull(row(0).findViewById<MagicIndicator>(R.id.tabListItem_slide_indicator).navigator)
        assertEquals("电视直播", row(1).findViewById<TextView>(R.id.tv_label).text)
        assertEquals("要闻1", row(2).findViewById<TextView>(R.id.list_item_title).text)
        // The subtitle is the item's date: four digits, then two, then two, each followed by its
        // unit character.
        assertTrue(row(2).findViewById<TextView>(R.id.list_item_subtitle).text.matches(Regex("\\d{4}年\\d{2}月\\d{2}日")))

        row(2).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // The item id goes into the query as it is, without percent-encoding.
        assertEquals(StartOption("http://localhost:9090/static/page.html?id=要闻-1", "要闻1"), next.getSerializableExtra("option"))
    }

    /**
     * Builds the adapter with no view at all, waits until it has the given number of rows and
     * returns each row's view type in order.
     */
    private fun rowTypes(ft: FRAGMENT_TYPE, tab: Int, rows: Int): List<Int> {
        val adapter = RecyclerViewListAdapter(ft, config, tab)
        idleUntil { adapter.itemCount == rows }
        return (0 until rows).map { adapter.getItemViewType(it) }
    }

    @Test
    fun headerRowsFollowTheKindOfTab() {
        val normal = RECYCLERVIEW_ITEM_TYPE_NORMAL
        // The first government tab has two headers, ten items and a loading row last, 13 in all.
        // The first humanity tab has a slide header and two items, and the second government tab
        // has only items; neither of those ends in a loading row.
        assertEquals(listOf(RECYCLERVIEW_ITEM_TYPE_SOLAGAN, RECYCLERVIEW_ITEM_TYPE_TV) + List(10) { normal } + RECYCLERVIEW_ITEM_TYPE_LOADING,
            rowTypes(FRAGMENT_TYPE.GOVERNMENT_FRAGMENT, 0, 13))
        assertEquals(listOf(RECYCLERVIEW_ITEM_TYPE_SLIDE, normal, normal), rowTypes(FRAGMENT_TYPE.HUMANITY_FRAGMENT, 0, 3))
        assertEquals(listOf(normal, normal, normal), rowTypes(FRAGMENT_TYPE.GOVERNMENT_FRAGMENT, 1, 3))
    }

    @Test
    fun pendingPageIsAskedForOnceAndAFailedOneAgain() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Creating and binding a loading row by hand is what asks the adapter for its next page.
        fun RecyclerViewListAdapter.bindLoadingRow() = onBindViewHolder(onCreateViewHolder(parent, RECYCLERVIEW_ITEM_TYPE_LOADING), 0)
        lateinit var failed: RecyclerViewListAdapter
        Backend.offline {
            // The adapter starts loading when it is built. With the server down, that load fails
            // and is logged as an error under the GLA tag.
            failed = RecyclerViewListAdapter(FRAGMENT_TYPE.GOVERNMENT_FRAGMENT, config, 1)
            idleUntil { ShadowLog.getLogsForTag("GLA").any { it.type == Log.ERROR } }
        }
        // Binding the loading row after the failure asks again, and the failed tab then fills to
        // its 3 rows.
        failed.bindLoadingRow()
        val pending = RecyclerViewListAdapter(FRAGMENT_TYPE.GOVERNMENT_FRAGMENT, config, 0)
        // The new adapter's first load is still pending when its loading row binds, so that bind
        // must not send a second request.
        pending.bindLoadingRow()
        idleUntil { failed.itemCount == 3 && pending.itemCount == 13 }
        // The short wait and another idle let any duplicate answer land; the count staying at 13
        // shows the page arrived once.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(13, pending.itemCount)
    }
}
