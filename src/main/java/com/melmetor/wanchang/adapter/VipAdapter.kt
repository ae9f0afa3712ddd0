/*
 * Lists VIP plans with name, validity in months, price and info, marks at most one plan as checked
 * through checkIndex, and greys out plans that are not clickable.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.VipList

open class VipAdapter(data: List<VipList>?) : BaseQuickAdapter<VipList, BaseViewHolder>(R.layout.item_vip, data) {
    /**
     * A value of -1 means no plan is checked; refreshIndex changes it and redraws every row so the
     * check marks update.
     */
    var checkIndex=-1
    override fun convert(helper: BaseViewHolder, item: VipList) {
        helper.setText(R.id.tv_vip_1,item.vip_name)
        helper.setText(R.id.tv_ex,"有效期"+item.vip_expire+"个月")
        helper.setText(R.id.tv_vip_1_price,"￥"+item.price)
        helper.setText(R.id.tv_vip_1_tips,item.vip_info)
        if (checkIndex==data.indexOf(item)){
            helper.setImageResource(R.id.iv_1,R.drawable.ic_check_on)
        }else{
            helper.setImageResource(R.id.iv_1,R.drawable.ic_check_off)
        }
        if (item.isClickable){
            // 0xffffffff is opaque white and 0xfff5f5f5 is light grey; toInt is needed because
            // these literals are Long in Kotlin.
            helper.setBackgroundColor(R.id.rl_1,0xffffffff.toInt())

        }else{
            helper.setBackgroundColor(R.id.rl_1,0xfff5f5f5.toInt())
        }
    }
    fun refreshIndex(pos:Int){
        checkIndex=pos
        notifyDataSetChanged()
    }

}
