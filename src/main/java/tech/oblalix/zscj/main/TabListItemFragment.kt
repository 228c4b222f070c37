/*
 * Shows a vertical RecyclerView list whose adapter is built from a fragment type, a position and
 * an AppConfig. newInstance packs these three values into the arguments bundle, onCreate reads
 * them back into fields, and onCreateView passes them to RecyclerViewListAdapter. The fragment
 * therefore has to be created through newInstance: without arguments, onCreate logs an error and
 * then throws at the first non-null assertion.
 */
package tech.oblalix.zscj.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import tech.oblalix.zscj.R
import tech.oblalix.zscj.main.adapter.RecyclerViewListAdapter
import tech.oblalix.zscj.shared.model.AppConfig

class TabListItemFragment : Fragment() {
    /**
     * Set in onCreate, which the framework calls before onCreateView, so the adapter never sees an
     * uninitialised config.
     */
    private lateinit var config: AppConfig
    private var position: Int = 0
    val TAG = "TLI"


    private var fragmentType: FRAGMENT_TYPE = FRAGMENT_TYPE.GOVERNMENT_FRAGMENT



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check only logs, and the !! on the next line still throws NullPointerException when
        // no arguments were set.
        if (arguments == null) {
            Log.e(TAG, "arguments == null")
        }
        config = arguments!!.getSerializable(ARG_CONFIG) as AppConfig
        position = arguments!!.getInt(ARG_POSITION)
        // Enum constants are Serializable, so the type survives the bundle and is cast back here.
        fragmentType = arguments!!.getSerializable(ARG_FRAGMENT_TYPE) as FRAGMENT_TYPE

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.activity_main_fragment_tablistitem, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.fragment_tablistitem_recycler_view)
        // The default LinearLayoutManager lays out items vertically.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = RecyclerViewListAdapter(
            fragmentType,
            config,
            this.position
        )
        return rootView
    }


    enum class FRAGMENT_TYPE {
        GOVERNMENT_FRAGMENT,
        EXPEDIENT_FRAGMENT,
        HUMANITY_FRAGMENT
    }

    companion object {
        private const val ARG_FRAGMENT_TYPE = "ft"
        private const val ARG_POSITION = "position"
        private const val ARG_CONFIG = "config"

        /**
         * The arguments bundle is kept by the framework when it recreates the fragment, so
         * onCreate can restore all three values again.
         */
        fun newInstance(ft: FRAGMENT_TYPE, position: Int, config: AppConfig): TabListItemFragment {
            val fragment = TabListItemFragment()
            val args = Bundle()
            args.putSerializable(ARG_FRAGMENT_TYPE, ft)
            args.putInt(ARG_POSITION, position)
            args.putSerializable(ARG_CONFIG, config)
            fragment.arguments = args
            return fragment
        }
    }
}
