// Part of the small working replacement for MagicIndicator (not served): a line under the
// selected title, moving with the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    /** MODE_MATCH_EDGE spans the whole title; the other modes take the middle half of it. */
    var mode = MODE_MATCH_EDGE
    private val lineRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val lineHeight = 3 * context.resources.displayMetrics.density
    private var titleBounds: List<Rect> = emptyList()

    /**
     * Only the first color is used, as a fixed paint color. MagicIndicator's LinePagerIndicator
     * blends between the given colors while the pager scrolls.
     */
    fun setColors(vararg colors: Int) {
        if (colors.isNotEmpty()) paint.color = colors[0]
        invalidate()
    }

    override fun onPositionDataProvide(titleBounds: List<Rect>) {
        this.titleBounds = titleBounds
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        if (titleBounds.isEmpty()) return
        val current = line(titleBounds[position.coerceIn(titleBounds.indices)])
        val next = line(titleBounds[(position + 1).coerceIn(titleBounds.indices)])
        lineRect.set(current.left + (next.left - current.left) * positionOffset, height - lineHeight,
            current.right + (next.right - current.right) * positionOffset, height.toFloat())
        invalidate()
    }

    private fun line(title: Rect): RectF {
        val inset = if (mode == MODE_MATCH_EDGE) 0f else title.width() / 4f
        return RectF(title.left + inset, 0f, title.right - inset, 0f)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(lineRect, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
    }
}
