/*
 * Draws a two-state switch as a rounded track filling the view with a round knob at one end, and
 * handles no touches itself. openSwitch and closeSwitch only set the open flag and invalidate, so
 * the next onDraw picks the track colour and places the knob at the right end when open, the left
 * end when closed.
 */
package com.melmetor.wanchang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * An on/off switch drawn as a track and a knob; the owner sets its state with openSwitch()/closeSwitch().
 */
class SwitchButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var open = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun openSwitch() {
        open = true
        invalidate()
    }

    fun closeSwitch() {
        open = false
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = resources.displayMetrics.density
        // Asks for 48 by 28 dp unless the parent's spec decides otherwise; at density 2 that is 96
        // by 56 px.
        setMeasuredDimension(resolveSize((48 * d).toInt(), widthMeasureSpec), resolveSize((28 * d).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        rect.set(0f, 0f, width.toFloat(), h)
        paint.color = if (open) 0xFF31BB9E.toInt() else 0xFFCCCCCC.toInt()
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)
        paint.color = 0xFFFFFFFF.toInt()
        // The knob centre sits h/2 in from the chosen end with radius h/2 − 3, leaving a 3 px rim
        // of track; with h = 56 that is radius 25 centred at x 28 or width − 28.
        canvas.drawCircle(if (open) width - h / 2 else h / 2, h / 2, h / 2 - 3, paint)
    }
}
