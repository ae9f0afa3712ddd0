/*
 * Measures itself as five cells 24 dp high, draws one star per cell, and turns a touch's x into a
 * whole-star mark. setMark clamps the value and redraws; touches go through it and call the
 * listener only when the value changes, so a mark set from code is never reported.
 */
package com.melmetor.wanchang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five drawn stars; the mark (0-5, whole stars) follows a touch and is reported to the listener.
 */
class StarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var mark = 0f
    private var listener: ((Float) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()

    fun setMark(m: Float) {
        // Fractions are kept: 3.7 stays 3.7, and onDraw decides which stars fill.
        mark = m.coerceIn(0f, 5f)
        invalidate()
    }

    fun getMark(): Float = mark

    fun setStarChangeLister(l: (Float) -> Unit) {
        listener = l
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (24 * resources.displayMetrics.density).toInt()
        // Asks for 120×24 dp; resolveSize keeps that unless the parent's spec limits it.
        setMeasuredDimension(resolveSize(size * 5, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // The cell index is rounded up: on a 500 px width, x = 230 gives 2.3, which becomes 3.
            // Touches at or left of 0 or past the width clamp to 1 or 5, so a touch never gives 0.
            val m = Math.ceil((event.x / (width / 5f)).toDouble()).toFloat().coerceIn(1f, 5f)
            if (m != mark) {
                setMark(m)
                listener?.invoke(m)
            }
        }
        // Every event is consumed, so the MOVE events after DOWN keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cell = width / 5f
        // The outer radius fits the smaller of cell width and height, with a 10% margin.
        val r = Math.min(cell, height.toFloat()) / 2 * 0.9f
        for (i in 0 until 5) {
            star.reset()
            for (k in 0 until 10) {
                val a = Math.PI / 5 * k - Math.PI / 2
                // Ten points alternate between the outer radius and 40% of it, starting straight
                // up at -90°.
                val rr = if (k % 2 == 0) r else r * 0.4f
                val x = cell * i + cell / 2 + (rr * Math.cos(a)).toFloat()
                val y = height / 2f + (rr * Math.sin(a)).toFloat()
                if (k == 0) star.moveTo(x, y) else star.lineTo(x, y)
            }
            star.close()
            // Star i fills when mark exceeds i + 0.5: a mark of 2.5 fills stars 0 and 1 only, and
            // 2.6 fills three.
            paint.color = if (i + 0.5f < mark) 0xFFF7C173.toInt() else 0xFFDDDDDD.toInt()
            canvas.drawPath(star, paint)
        }
    }
}
