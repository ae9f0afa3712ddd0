/*
 * A four-column grid of icon-over-label cells, one per registered item in registration order.
 * registerMenuItem appends to the list the adapter reads and refreshes it, so items may be added
 * before or after init. init must run once to attach the adapter and the click handler, which
 * hands a tap to that item's own listener with the item's id and cell.
 */
package com.melmetor.wanchang.widget.extend

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView

/**
 * The chat "+" panel: a grid of icon-and-label items added with registerMenuItem; a tap reports the item's id.
 */
class EaseChatExtendMenu(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    interface EaseChatExtendMenuItemClickListener {
        fun onClick(itemId: Int, view: View)
    }

    /**
     * One cell's data: label, drawable resource drawn above it, the id handed back on a tap, and
     * an optional listener.
     */
    private class Item(val name: String, val drawable: Int, val id: Int, val listener: EaseChatExtendMenuItemClickListener?)

    private val items = ArrayList<Item>()

    private val menuAdapter = object : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        /**
         * The adapter id is the caller's item id rather than the position; duplicate ids are not
         * checked.
         */
        override fun getItemId(position: Int) = items[position].id.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new cell centres its text with the icon 8 px above and 24 px padding top and
            // bottom; these are pixels, not dp.
            val tv = convertView as TextView? ?: TextView(context).apply {
                gravity = Gravity.CENTER
                compoundDrawablePadding = 8
                setPadding(0, 24, 0, 24)
            }
            tv.text = items[position].name
            // The drawable goes in the top slot only; a resource of 0 leaves the cell without an
            // icon.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, items[position].drawable, 0, 0)
            return tv
        }
    }

    fun init() {
        numColumns = 4
        adapter = menuAdapter
        // Each item answers through its own listener; an item registered with null ignores taps.
        setOnItemClickListener { _, view, position, _ -> items[position].listener?.onClick(items[position].id, view) }
    }

    fun registerMenuItem(name: String, drawable: Int, itemId: Int, listener: EaseChatExtendMenuItemClickListener?) {
        items.add(Item(name, drawable, itemId, listener))
        menuAdapter.notifyDataSetChanged()
    }
}
