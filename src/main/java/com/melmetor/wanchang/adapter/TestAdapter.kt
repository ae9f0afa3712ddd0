/*
 * Cycles each row's image width through 100, 200 and 300 pixels by item value mod 3.
 */
package com.melmetor.wanchang.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R

class TestAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(data) {
    override fun convert(helper: BaseViewHolder, item: Int) {
        val imageView = helper.getView<ImageView>(R.id.iv)
        val params = imageView.layoutParams as LinearLayout.LayoutParams
        // Item 7 gives remainder 1 and width 200; a negative item gives a negative remainder,
        // matches no branch and keeps its current width.
        when(item%3){
            0->{
                params.width=100
            }
            1->{
                params.width=200
            }
            2->{
                params.width=300
            }
        }
        imageView.layoutParams=params
    }

}
