/*
 * Holds the one listener an emoji panel reports taps to; subclasses read the protected field, and
 * setting a new listener replaces the old.
 */
package com.melmetor.wanchang.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.melmetor.wanchang.model.Emoji

/**
 * Base of the emoji panel: holds the listener that a tapped emoji is reported to.
 */
abstract class EmojiMenuBase(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface EmojiMenuListener {
        fun onExpressionClicked(emoji: Emoji)
    }

    /**
     * Null until setEmojiconMenuListener runs, so taps before that are dropped by EmojiMenu's safe
     * call.
     */
    protected var listener: EmojiMenuListener? = null

    fun setEmojiconMenuListener(l: EmojiMenuListener) {
        listener = l
    }
}
