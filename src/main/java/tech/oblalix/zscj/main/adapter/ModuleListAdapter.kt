/*
 * Grid adapter that turns each ModuleItem into a button cell with an icon decoded from a base64
 * string and a coloured label. Cells reuse the recycled view when one is given, and the icon and
 * text are reset on every bind so that a recycled cell shows the right item.
 */
package tech.oblalix.zscj.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import tech.oblalix.zscj.R
import tech.oblalix.zscj.shared.model.ModuleItem

class ModuleListAdapter(private val moduleItems: List<ModuleItem>,
                        private val context: Context): BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        val view = convertView ?: inflater.inflate(R.layout.gridview_modulelist_button, parent, false)

        view.findViewById<ImageView>(R.id.modulelist_button_image).apply {
            val icon = moduleItems[position].icon
            // Fall back to the bundled icon when the item's icon cannot be decoded
            setImageBitmap(base64ToBitmap(icon) ?: BitmapFactory.decodeResource(context.resources, R.drawable.default_module_icon_48dp))
        }

        view.findViewById<TextView>(R.id.modulelist_button_text).apply {
            text = moduleItems[position].label
            // lc must be a colour string that Color.parseColor accepts, such as #FF0000.
            this.setTextColor(Color.parseColor(moduleItems[position].lc))
        }

        return view
    }

    /**
     * Decodes the base64 text to bytes, then to a bitmap; BitmapFactory returns null when the
     * bytes are not a decodable image, and getView then uses the fallback icon.
     */
    private fun base64ToBitmap(base64Icon: String): Bitmap? {
        val bitmapArray = Base64.decode(base64Icon, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
    }

    override fun getItem(position: Int): Any = moduleItems[position]

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int = moduleItems.size
}
