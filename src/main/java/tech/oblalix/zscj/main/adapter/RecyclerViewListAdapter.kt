/*
 * Backs one tab's RecyclerView by fetching pages of RvItem with Volley from the tab's configured
 * URL and showing them after header rows that depend on the fragment type and tab index.
 * Construction picks the tab config and slides, then starts the first request. Binding the
 * trailing loading row requests the next page, and each response appends items, sets haveNextPage
 * and refreshes the list. getOffset, getItemCount, getItemViewType and getItem must agree on the
 * header count so that positions map back to items. The nested holders fill their views from
 * AppConfig or an RvItem and attach click listeners.
 */
package tech.oblalix.zscj.main.adapter

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.NetworkImageView

import java.text.SimpleDateFormat
import java.util.Date

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.json.JSONObject

import tech.oblalix.zscj.R
import tech.oblalix.zscj.main.TabListItemFragment
import tech.oblalix.zscj.main.TabListItemFragment.FRAGMENT_TYPE
import tech.oblalix.zscj.main.listener.TabListItemClickListener
import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.model.RvItem
import tech.oblalix.zscj.shared.model.Slide
import tech.oblalix.zscj.shared.model.Slogan
import tech.oblalix.zscj.shared.model.TabConfig
import tech.oblalix.zscj.shared.model.TvConfig
import tech.oblalix.zscj.shared.services.VolleyService

// 普通列表项
const val RECYCLERVIEW_ITEM_TYPE_NORMAL = 8
// 进程条
const val RECYCLERVIEW_ITEM_TYPE_LOADING = 4
// 电视台列表
const val RECYCLERVIEW_ITEM_TYPE_TV = 2
// 轮播图
const val RECYCLERVIEW_ITEM_TYPE_SLIDE = 16
// 一句话
const val RECYCLERVIEW_ITEM_TYPE_SOLAGAN = 1


class RecyclerViewListAdapter(
        val ft: TabListItemFragment.FRAGMENT_TYPE,
        val appCfg: AppConfig,
        val tabPosition: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Count of pages received so far; getUrl multiplies it by PAGE_SIZE to form the offset, so it
     * advances only on a successful response.
     */
    private var currentPage: Int = 0
    /**
     * When true, getItemCount adds one trailing loading row; it starts false, so no loading row
     * exists before the first page arrives.
     */
    private var haveNextPage: Boolean = false
    // True while a page request is pending, so binding the loading row again asks for no second copy
    private var loading = false
    val TAG = "GLA"
    // 栏目URL
    private var tabCfg: TabConfig
    // 栏目列表项
    private var items: MutableList<RvItem> = mutableListOf()
    // 每页项目数量
    private val PAGE_SIZE = 10
    // 轮播图图片
    private var slides: List<Slide>? = null
    /**
     * Picks this tab's config from the list that matches the fragment type; only the humanity and
     * expedient branches set slides, which the slide header row later dereferences. An
     * out-of-range tabPosition throws here.
     */
    init {
        when (ft) {
            FRAGMENT_TYPE.GOVERNMENT_FRAGMENT -> {
                tabCfg = appCfg.governmentTabs[tabPosition]
            }
            FRAGMENT_TYPE.HUMANITY_FRAGMENT -> {
                tabCfg = appCfg.humanityTabs[tabPosition]
                slides = appCfg.humanitySlides
            }
            FRAGMENT_TYPE.EXPEDIENT_FRAGMENT -> {
                tabCfg = appCfg.expedientTabs[tabPosition]
                slides = appCfg.expedientSlides
            }
        }
        // Starts the first page request during construction; until it completes, the list shows
        // only header rows.
        loadMore()
    }

    // 载入更多
    private fun loadMore() {
        if (loading) return
        loading = true
        // A failed request leaves items, haveNextPage and currentPage unchanged, so binding the
        // loading row again asks for the same page.
        VolleyService.requestQueue.add(JsonObjectRequest(
                Request.Method.GET,
                getUrl(tabCfg.url),
                null,
                Response.Listener<JSONObject>
                { response ->
                    loading = false
                    // Advanced before parsing so the next getUrl call asks for the following
                    // offset.
                    currentPage++
                    val list = RvItem.parse(response, PAGE_SIZE)
                    items.addAll(list)
                    // A full page means more may follow; a shorter page hides the loading row, so
                    // binding no longer triggers loadMore.
                    haveNextPage = list.size == PAGE_SIZE
                    // A full refresh is used because both the item rows and the presence of the
                    // loading row may change.
                    notifyDataSetChanged()
                },
                Response.ErrorListener { error ->
                    loading = false
                    Log.e(TAG, error.toString())
                }
        ))
    }

    /**
     * Reads currentPage, which advances when a page arrives: page 0 gives offset=0, page 1 gives
     * offset=10, each asking for limit=11.
     */
    private fun getUrl(url: String): String {
        return url + "&offset=${currentPage * PAGE_SIZE}&&limit=${PAGE_SIZE + 1}"
    }

    /**
     * Maps the view types from getItemViewType to a layout and holder; any unlisted type,
     * including the normal type, falls through to NormalViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            RECYCLERVIEW_ITEM_TYPE_LOADING -> {
                val view = inflater.inflate(R.layout.tablistitem_recyclerview_item_loading, parent, false)
                ProcessBarViewHolder(view)
            }
            RECYCLERVIEW_ITEM_TYPE_TV -> {
                val view = inflater.inflate(R.layout.tablistitem_recyclerview_item_tv, parent, false)
                TvViewHolder(view)
            }
            RECYCLERVIEW_ITEM_TYPE_SLIDE -> {
                val view = inflater.inflate(R.layout.tablistitem_slide_viewpager, parent, false)
                SlideViewHolder(view)
            }
            RECYCLERVIEW_ITEM_TYPE_SOLAGAN -> {
                val view = inflater.inflate(R.layout.tablistitem_slide_viewpager, parent, false)
                SloganViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.tablistitem_recyclerview_item_normal, parent, false)
                NormalViewHolder(view)
            }
        }
    }

    /**
     * Counts header rows plus items, plus one loading row only while haveNextPage is true.
     * Example: government fragment, tab 0, 10 items, more pending gives 10 + 2 + 1 = 13 rows.
     */
    override fun getItemCount(): Int = items.size + if (haveNextPage) getOffset() + 1 else getOffset()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProcessBarViewHolder -> {
                // Binding the loading row means it has come into view, and that is what triggers
                // the next page; the loading flag stops repeated binds from queuing duplicate
                // requests.
                holder.progressBar.incrementProgressBy(1)
                loadMore()
            }
            is NormalViewHolder -> holder.updateUI(getItem(position))
            is SloganViewHolder -> holder.initSlogan(appCfg.today, appCfg.slogans)
            is TvViewHolder     -> holder.updateUI(appCfg.tv)
            is SlideViewHolder  -> holder.initSlide(slides!!)
        }
    }

    /**
     * Positions run as headers, then items, then the loading row at items.size + getOffset(). In
     * the 13-row example, 0 is the slogan, 1 the TV row, 2..11 the items and 12 the loading row.
     * The loading index is returned even when haveNextPage is false, but getItemCount then ends
     * the list before it.
     */
    override fun getItemViewType(position: Int): Int {
        Log.d(TAG, "$ft, $tabPosition, $position, ${items.size}")
        if (tabPosition != 0) {
            return when (position) {
                items.size -> RECYCLERVIEW_ITEM_TYPE_LOADING
                else       -> RECYCLERVIEW_ITEM_TYPE_NORMAL
            }
        }

        // tabPosition == 0
        return if (ft == FRAGMENT_TYPE.GOVERNMENT_FRAGMENT) {
            when (position) {
                0 -> RECYCLERVIEW_ITEM_TYPE_SOLAGAN
                1 -> RECYCLERVIEW_ITEM_TYPE_TV
                items.size + 2 -> RECYCLERVIEW_ITEM_TYPE_LOADING
                else -> RECYCLERVIEW_ITEM_TYPE_NORMAL
            }
        } else {
            when (position) {
                0 -> RECYCLERVIEW_ITEM_TYPE_SLIDE
                items.size + 1 -> RECYCLERVIEW_ITEM_TYPE_LOADING
                else -> RECYCLERVIEW_ITEM_TYPE_NORMAL
            }
        }
    }

    // 获取偏移数量
    private fun getOffset(): Int {
        // Header rows exist only on the first tab: two (slogan and TV) for the government
        // fragment, one (slide) otherwise.
        if (tabPosition != 0) {
            return 0
        }
        return if (ft == FRAGMENT_TYPE.GOVERNMENT_FRAGMENT) 2 else 1
    }

    // 获取当前位置对应的栏目项目
    private fun getItem(position: Int): RvItem = items[position - getOffset()]

    // 普通项目
    class NormalViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private var title: TextView = v.findViewById(R.id.list_item_title)
        private var icon: NetworkImageView = v.findViewById(R.id.list_item_icon)
        private var subTitle: TextView = v.findViewById(R.id.list_item_subtitle)

        /**
         * Date(item.date) reads the value as milliseconds since the epoch; the click listener is
         * replaced on each bind so a recycled row opens its current item.
         */
        fun updateUI(item: RvItem) {
            val fmt = SimpleDateFormat("yyyy年MM月dd日")
            title.text = item.title
            subTitle.text = fmt.format(Date(item.date))
            icon.setImageUrl(item.icon, VolleyService.imageLoader)
            v.setOnClickListener(TabListItemClickListener(v.context, item.url, item.title))
        }
    }

    class ProcessBarViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var progressBar: ProgressBar = v.findViewById(R.id.tabListItem_recyclerView_loadingProcessBar)
    }

    class TvViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        val textView = v.findViewById<TextView>(R.id.tv_label)

        /**
         * Shows the TV label and opens its URL on click, replacing any earlier listener.
         */
        fun updateUI(tvCfg: TvConfig) {
            textView.text = tvCfg.label
            v.setOnClickListener(TabListItemClickListener(v.context, tvCfg.url, tvCfg.label))
        }
    }

    class SlideViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val viewPager = v.findViewById<ViewPager>(R.id.tabListItem_slide_viewpager)

        /**
         * Builds one page view per slide, each with a title, a remote image and a click target,
         * and replaces the pager adapter on every bind.
         */
        fun initSlide(slides: List<Slide>) {
            val inflater = LayoutInflater.from(v.context)
            val views = mutableListOf<View>()

            for (slide in slides) {
                val view = inflater.inflate(R.layout.tablistitem_slide_viewpager_item, null)

                val slide_image = view.findViewById<NetworkImageView>(R.id.slide_image)
                val slide_title = view.findViewById<TextView>(R.id.slide_title)

                slide_title.text = slide.title
                view.setOnClickListener(TabListItemClickListener(view.context, slide.url))
                slide_image.setImageUrl(slide.image, VolleyService.imageLoader)

                views.add(view)
            }

            viewPager.adapter = CarouselAdapter(views)
        }
    }

    class SloganViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val viewPager = v.findViewById<ViewPager>(R.id.tabListItem_slide_viewpager)
        private val magicIndicator = v.findViewById<MagicIndicator>(R.id.tabListItem_slide_indicator)

        /**
         * Every slogan page shows the same today text; the pages and the indicator are rebuilt on
         * every bind.
         */
        fun initSlogan(today: String, slogans: List<Slogan>) {
            val inflater = LayoutInflater.from(v.context)
            val views = mutableListOf<View>()
            for (slogan in slogans) {
                val view = inflater.inflate(R.layout.activity_main_slogan_viewpager, null)

                val slogan_today    = view.findViewById<TextView>(R.id.slogan_today)
                val slogan_content  = view.findViewById<TextView>(R.id.slogan_content)
                val slogan_company  = view.findViewById<TextView>(R.id.slogan_company)

                slogan_today.text   = today
                // Two full-width spaces give the content a first-line indent.
                slogan_content.text = "　　${slogan.content}"
                slogan_company.text = slogan.company

                views.add(view)
            }

            viewPager.adapter = CarouselAdapter(views)

            bindIndicator(R.id.slogan_indicator, views, viewPager)
        }

        /**
         * Adjust mode spreads the indicator entries across the available width;
         * ViewPagerHelper.bind forwards pager scroll and selection events to the indicator.
         */
        private fun bindIndicator(id: Int, views: List<View>, viewPager: ViewPager) {
            val navigator = CommonNavigator(v.context)
            navigator.isAdjustMode = true
            navigator.adapter = IndicatorCommonNavigatorAdapter(v.context, views)
            magicIndicator.navigator = navigator
            ViewPagerHelper.bind(magicIndicator, viewPager)
        }
    }
}
