package tech.oblalix.zscj.main

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that measures to its full height, so that every item shows inside a scrolling parent.
 */
class StaticGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
