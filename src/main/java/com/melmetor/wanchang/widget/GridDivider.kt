/*
 * Reserves size px to the right of and below each item, then paints those strips over every
 * visible child in onDraw. The context parameter is not kept.
 */
package com.melmetor.wanchang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Grid lines of the given width (px) and colour right of and below every cell.
 */
class GridDivider(context: Context, private val size: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the same offsets, so the first column and the first row have no line on
        // their left or top.
        outRect.set(0, 0, size, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            // The vertical strip reaches size px below the item, so it also fills the corner
            // square at the bottom right.
            c.drawRect(v.right.toFloat(), v.top.toFloat(), (v.right + size).toFloat(), (v.bottom + size).toFloat(), paint)
            // The horizontal strip spans only the item's width, because the corner is already
            // drawn by the strip above.
            c.drawRect(v.left.toFloat(), v.bottom.toFloat(), v.right.toFloat(), (v.bottom + size).toFloat(), paint)
        }
    }
}
