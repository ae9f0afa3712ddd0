/*
 * Clips drawing to a circle before the ImageView draws itself.
 */
package com.melmetor.wanchang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView clipped to a circle (avatars).
 */
class BoundImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on every draw, so the circle follows size changes.
        clip.reset()
        // The radius is half the shorter side: a 100×60 view gets a centered circle of radius 30,
        // and both side strips stay empty.
        clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.clipPath(clip)
        super.onDraw(canvas)
    }
}
