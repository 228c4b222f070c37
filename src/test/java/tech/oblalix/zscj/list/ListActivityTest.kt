/*
 * Robolectric tests of ListActivity and its parts: the toolbar, the paged list that ListAdapter
 * fills from the local server's tree endpoint, a row's click count and detail link,
 * LoadMoreListener, the retry rule of loadMore and the age label of an item. Paging tests wait
 * with idleUntil, because the server answers on other threads and the results land on the main
 * looper.
 */
package tech.oblalix.zscj.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import tech.oblalix.zscj.Backend
import tech.oblalix.zscj.R
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.idleUntil
import tech.oblalix.zscj.list.adapter.ListAdapter
import tech.oblalix.zscj.list.listener.LoadMoreListener
import tech.oblalix.zscj.resetAppState
import tech.oblalix.zscj.shared.model.StartOption
import tech.oblalix.zscj.shared.model.list.NodeContent
import tech.oblalix.zscj.shared.model.list.TreeNode

@RunWith(RobolectricTestRunner::class)
class ListActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The list endpoint on the local server that every test here reads.
     */
    private val url = "http://localhost:9090/tree/guide/"

    @Before
    fun setUp() = resetAppState()

    private fun start(): ListActivity = Robolectric.buildActivity(ListActivity::class.java,
        Intent(app, ListActivity::class.java).putExtra("option", StartOption(url, "办事指南"))).setup().get()

    private fun ListActivity.list() = findViewById<RecyclerView>(R.id.activity_list_item_recycler_view)

    @Test
    fun toolbarShowsTitleAndUpCloses() {
        val activity = start()
        assertEquals("办事指南", activity.findViewById<Toolbar>(R.id.toolbar).title)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pagesLoadAsTheLoadingRowShowsUntilTheLast() {
        val list = start().list()
        // The first page gives 21 rows. Scrolling to position 20, the last of them, brings in the
        // next page, and the count then reaches 25.
        idleUntil { list.adapter!!.itemCount == 21 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("办事指南第1条", row.findViewById<TextView>(R.id.list_item_title).text)
        // The click count of the first item is shown as plain text.
        assertEquals("3", row.findViewById<TextView>(R.id.list_item_subtitle_clicks).text)
        list.scrollToPosition(20)
        idleUntil { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun clickRaisesCountAndOpensDetail() {
        val activity = start()
        val list = activity.list()
        // Rows exist only after the first page arrives, so the test waits for the view holder
        // before clicking.
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        // The click count changes on screen at once, without idling for any server answer; this
        // row then reads 7.
        assertEquals("7", row.findViewById<TextView>(R.id.list_item_subtitle_clicks).text)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // The detail URL puts the item's node id into the server's static page query, and the
        // title is the item's title.
        assertEquals(StartOption("http://localhost:9090/static/page.html?id=node-2", "办事指南第2条"),
            next.getSerializableExtra("option"))
    }

    @Test
    fun loadMoreListenerFetchesNextPage() {
        val adapter = ListAdapter(app, url)
        // The listener alone, with no activity or view, is enough to fetch the first page into the
        // adapter.
        LoadMoreListener(app, adapter).onLoadMoreRequested()
        idleUntil { adapter.itemCount == 21 }
    }

    @Test
    fun pendingPageIsAskedForOnceAndAFailedOneIsToldAndAskedAgain() {
        val adapter = ListAdapter(app, url)
        // With the server stopped the load fails, and the adapter shows the network error toast
        // even without an activity.
        Backend.offline {
            adapter.loadMore()
            idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.network_error) }
        }
        // After a failure a new loadMore is accepted. The second call, made while that request is
        // pending, must not start another one.
        adapter.loadMore()
        adapter.loadMore()
        idleUntil { adapter.itemCount == 21 }
        // Waiting and idling again gives a duplicate request time to land, which would push the
        // count past 21.
        Thread.sleep(300)
        idleUntil { true }
        assertEquals(21, adapter.itemCount)
    }

    @Test
    fun ageIsShownInTheLargestWholeUnit() {
        val parent = FrameLayout(app)
        val holder = ListAdapter(app, url).onCreateViewHolder(parent, ListAdapter.ViewType.ItemView.value)
        val second = 1000L
        val day = 24 * 3600 * second
        // Ages round down to whole units: 45 days shows as one month and 400 days as one year.
        val ages = listOf(5 * second to "5秒前", 3 * 60 * second to "3分钟前", 5 * 3600 * second to "5小时前",
            2 * day to "2天前", 45 * day to "1个月前", 400 * day to "1年前")
        for ((age, shown) in ages) {
            // Only the timestamp matters here; it is set age milliseconds before now.
            val node = TreeNode(null, NodeContent(0, "", 1, "page", "", System.currentTimeMillis() - age, "t"))
            (holder as ListAdapter.ItemViewHolder).updateUI(app, node)
            assertEquals(shown, holder.time.text)
        }
    }
}
