/*
 * Shows every emoji of the given groups in one seven-column grid, flattened in group order, and
 * passes a tapped emoji to the listener kept by EmojiMenuBase. init builds a new grid and adapter
 * each time it runs and replaces whatever the panel held, so the panel is empty until it is
 * called.
 */
package com.melmetor.wanchang.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.melmetor.wanchang.model.Emoji
import com.melmetor.wanchang.model.EmojiGroupEntity
import com.melmetor.wanchang.util.PictureUtil

/**
 * The chat emoji panel (`emojimenu`): the emojis of all groups in a grid; a tap reports the emoji.
 */
class EmojiMenu(context: Context, attrs: AttributeSet?) : EmojiMenuBase(context, attrs) {

    fun init(groups: List<EmojiGroupEntity>) {
        // Group boundaries are lost: position 0 is the first group's first emoji, and positions
        // run on through the later groups.
        val emojis: List<Emoji> = groups.flatMap { it.emojis }
        // Cells are 40 dp square; at density 2 each is 80 px.
        val size = (40 * resources.displayMetrics.density).toInt()
        val grid = GridView(context)
        grid.numColumns = 7
        grid.adapter = object : BaseAdapter() {
            override fun getCount() = emojis.size
            override fun getItem(position: Int) = emojis[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled cell keeps its size and only gets a new image; a new cell gets the
                // square size.
                val iv = convertView as ImageView? ?: ImageView(context).apply { layoutParams = AbsListView.LayoutParams(size, size) }
                PictureUtil.loadEmoji(emojis[position].name, iv)
                return iv
            }
        }
        // With no listener set, a tap does nothing.
        grid.setOnItemClickListener { _, _, position, _ -> listener?.onExpressionClicked(emojis[position]) }
        // Clearing first means a second init replaces the old grid instead of adding a second one
        // below it.
        removeAllViews()
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
