/*
 * Listens to every global layout of the content view and sizes its first child from the window's
 * visible frame. The only state is the last visible bottom, so layouts that leave the frame
 * unchanged do nothing.
 */
package com.melmetor.wanchang.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Under a translucent status bar adjustResize does nothing, so the soft keyboard would cover the
 * screen: while it is up, the content's child is cut to the visible frame.
 */
class AndroidBug5497Workaround private constructor(private val content: ViewGroup) {
    private var visiblePrevious = 0

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener { resize() }
    }

    private fun resize() {
        val child = content.getChildAt(0) ?: return
        // The bottom of the visible frame in window coordinates; it moves up when the keyboard
        // covers part of the window.
        val visible = Rect().also { child.getWindowVisibleDisplayFrame(it) }.bottom
        if (visible == visiblePrevious) return
        val full = child.rootView.height
        // More than a quarter hidden counts as a keyboard. On a 2000 px root, a bottom of 1200
        // hides 800, which is over 500, so the child gets 1200 px; a bottom of 1900 hides only 100
        // and restores MATCH_PARENT.
        child.layoutParams.height = if (full - visible > full / 4) visible else ViewGroup.LayoutParams.MATCH_PARENT
        child.requestLayout()
        visiblePrevious = visible
    }

    companion object {
        @JvmStatic fun assistActivity(content: View) {
            // The instance lives on only through the listener it registered; content must be a
            // ViewGroup, or this cast throws.
            AndroidBug5497Workaround(content as ViewGroup)
        }
    }
}
