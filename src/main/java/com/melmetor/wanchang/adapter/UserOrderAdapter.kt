/*
 * Binds user orders to item_user_orders rows showing avatar, title, description, date and price,
 * and lets the go button open the order's chat. The button looks up the order in the local
 * conversation table by order_sn and starts MessageDetailUI. Divider and price-row visibility are
 * set again on every bind.
 */
package com.melmetor.wanchang.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.model.UserOrders
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.timeYYYYMMDD
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

class UserOrderAdapter(data: List<UserOrders.DataBean>?) : BaseQuickAdapter<UserOrders.DataBean, BaseViewHolder>(R.layout.item_user_orders, data) {
    override fun convert(helper: BaseViewHolder, item: UserOrders.DataBean) {
        PictureUtil.loadAvatar(item.avatar,helper.getView<ImageView>(R.id.iv_avatar))
        helper.getView<TextView>(R.id.tv_content).text=item.description
        helper.getView<TextView>(R.id.tv_title).text=item.product_title
        helper.setText(R.id.tv_time,timeYYYYMMDD(item.created_at))
        helper.setText(R.id.tv_price,"￥"+item.amount)
        helper.setOnClickListener(R.id.btn_go,object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If no stored conversation has this order number the tap does nothing; otherwise
                // the first match goes to MessageDetailUI as JSON, with its order_sn and the chat
                // flag set to true.
                val queryBuilder = APP.getInstance().daoInstance.conversationDao
                        .queryBuilder()
                queryBuilder.where(ConversationDao.Properties.Order_sn.eq(item.order_sn))
                if (queryBuilder.list().isEmpty())return
                val conversation = queryBuilder.list()[0]
                mContext.startActivity(Intent(mContext, MessageDetailUI::class.java).putExtra(Constants.IS_CHAT,true).putExtra(Constants.EXTRA_DATA,conversation.order_sn).putExtra(Constants.DETAIL_DATA,Gson().toJson(conversation)))
            }
        })
        // The position comes from indexOf on the adapter data, and only the row at the last index
        // hides its divider.
        if (data.indexOf(item)==data.size-1){
            helper.setGone(R.id.iv_div,false)
        }else{
            helper.setGone(R.id.iv_div,true)
        }
        // An empty companyMode shows the price row and any other value hides it.
        if (SpManager.getInstance().companyMode==""){
            helper.setGone(R.id.ll_price,true)
        }else{
            helper.setGone(R.id.ll_price,false)
        }

    }

}
