/*
 * Adapter for the main function list, a RecyclerView of four rows built from one AppConfig. Row 0
 * is a ViewPager carousel whose pages are the slogan pages followed by the slide pages; rows 1 to
 * 3 each hold a titled grid of module buttons for the government, expedient and humanity
 * categories. getItemViewType picks the holder kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from appCfg.
 */
package tech.oblalix.zscj.main.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.toolbox.NetworkImageView
import tech.oblalix.zscj.R
import tech.oblalix.zscj.detail.DetailActivity
import tech.oblalix.zscj.main.StaticGridView
import tech.oblalix.zscj.main.listener.ModuleItemClickListener
import tech.oblalix.zscj.shared.model.AppConfig
import tech.oblalix.zscj.shared.model.ModuleItem
import tech.oblalix.zscj.shared.model.Slide
import tech.oblalix.zscj.shared.model.Slogan
import tech.oblalix.zscj.shared.services.VolleyService

const val TAG = "RVFLA"

class RecyclerViewFunctionListAdapter(private val context: Context,
                                      private val appCfg: AppConfig): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes: 0 for the carousel row and 1 for the module grid rows.
     */
    private var SLOGAN_VIEWPAGE = 0
    private val TAG = "RVFLA"
    private val MODULE_LIST = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        if (viewType == SLOGAN_VIEWPAGE) {
            val viewPagerView = inflater.inflate(R.layout.functionlist_viewpager_slogan, parent, false)
            holder = ViewPagerViewHolder(context, viewPagerView)

        } else {
            val gridLayout = inflater.inflate(R.layout.functionlist_gridview_modulelist, parent, false)
            holder = ModuleListViewHolder(context, gridLayout)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val moduleTitle = listOf(R.string.government_title, R.string.expedient_title, R.string.humanity_title)
        if (holder is ModuleListViewHolder) {
            // Rows 1 to 3 map to title index position - 1 and to getModules(position); for
            // example, position 2 uses expedient_title and expedient_items.
            holder.updateModules(moduleTitle[position - 1], getModules(position))
        } else if (holder is ViewPagerViewHolder) {
            // Slogan pages come first, so the carousel opens on a slogan; each bind builds fresh
            // pages and a new CarouselAdapter.
            val views = ArrayList<View>().apply {
                addAll(holder.initSlogan(appCfg.today, appCfg.slogans))
                addAll(holder.initSlide(appCfg.slides))
            }
            holder.initAdapter(views)
        }
    }

    private fun getModules(pos: Int): List<ModuleItem> {
        // Any position other than 1 or 2 falls through to the humanity items; only position 3
        // reaches that branch, because row 0 is bound as the carousel.
        return when(pos) {
            1 -> appCfg.gov_items
            2 -> appCfg.expedient_items
            else -> appCfg.humanity_items
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) SLOGAN_VIEWPAGE else MODULE_LIST
    }

    /**
     * One carousel row plus three module category rows.
     */
    override fun getItemCount(): Int = 4

    class ViewPagerViewHolder(private val context: Context, private val v: View) : RecyclerView.ViewHolder(v) {
        private fun getViewPager() = v.findViewById<ViewPager>(R.id.viewpager_slogan)

        fun initAdapter(views: List<View>) {
            getViewPager().adapter = CarouselAdapter(views)
        }

        fun initSlide(slides: List<Slide>): List<View> {
            val inflater = LayoutInflater.from(v.context)
            val views = ArrayList<View>()
            for (item in slides) {
                // Inflated without a parent; the pages are handed to CarouselAdapter through
                // initAdapter.
                val view = inflater.inflate(R.layout.viewpager_slide_item, null)

                view.findViewById<TextView>(R.id.carousel_text).text = item.title

                // NetworkImageView fetches the slide's image URL through the shared Volley image
                // loader.
                view.findViewById<NetworkImageView>(R.id.carousel_image).setImageUrl(item.image, VolleyService.imageLoader)

                // Tapping a slide opens DetailActivity with that slide's title and URL.
                view.setOnClickListener {
                    DetailActivity.start(context, item.title, item.url)
                }
                views.add(view)
            }

            return views
        }

        fun initSlogan(today: String, slogans: List<Slogan>): List<View> {
            val inflater = LayoutInflater.from(v.context)
            val list = ArrayList<View>()
            for (slogan in slogans) {
                val viewPagerItem = inflater.inflate(R.layout.viewpager_slogan_item, null)
                // Every slogan page shows the same today string from the config.
                viewPagerItem.findViewById<TextView>(R.id.slogan_today).text = today
                // Indent the content with two full-width spaces
                viewPagerItem.findViewById<TextView>(R.id.slogan_content).text = "\u3000\u3000${slogan.content}"
                viewPagerItem.findViewById<TextView>(R.id.slogan_company).text = slogan.company
                list.add(viewPagerItem)
            }

            return list
        }

    }

    class ModuleListViewHolder(private val context: Context, private val v: View) : RecyclerView.ViewHolder(v) {
        private val title = v.findViewById<TextView>(R.id.modulelist_title)
        private var gridView = v.findViewById<StaticGridView>(R.id.modulelist_grid)

        /**
         * Called on every bind: it sets the title, a new grid adapter and a click listener built
         * from the same items list, so a tapped grid position lines up with its ModuleItem.
         */
        fun updateModules(titleId: Int, items: List<ModuleItem>) {
            title.setText(titleId)
            gridView.adapter = ModuleListAdapter(items, gridView.context)
            gridView.setOnItemClickListener(ModuleItemClickListener(context, items))
        }
    }
}
