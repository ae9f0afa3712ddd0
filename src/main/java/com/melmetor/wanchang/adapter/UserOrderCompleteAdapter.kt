/*
 * Binds finished orders to the same item_user_orders layout as the active order list, but always
 * hides the go button, so these rows have no action.
 */
package com.melmetor.wanchang.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.UserOrders
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

class UserOrderCompleteAdapter(data: List<UserOrders.DataBean>?) : BaseQuickAdapter<UserOrders.DataBean, BaseViewHolder>(R.layout.item_user_orders, data) {
    override fun convert(helper: BaseViewHolder, item: UserOrders.DataBean) {
        PictureUtil.loadAvatar(item.avatar,helper.getView<ImageView>(R.id.iv_avatar))
        helper.getView<TextView>(R.id.tv_content).text=item.description
        helper.getView<TextView>(R.id.tv_title).text=item.product_title
        helper.setText(R.id.tv_time,timeYYYYMMDD(item.created_at))
        helper.setText(R.id.tv_price,"￥"+item.amount)
        helper.setGone(R.id.btn_go,false)
        // As in the active list, only the row at the last data index hides its divider.
        if (data.indexOf(item)==data.size-1){
            helper.setGone(R.id.iv_div,false)
        }else{
            helper.setGone(R.id.iv_div,true)
        }
        // Only a non-empty companyMode changes the price row here, by hiding it; when companyMode
        // is empty its visibility is not set in this method.
        if (SpManager.getInstance().companyMode!=""){
            helper.setGone(R.id.ll_price,false)
        }

    }

}
