/*
 * Renders an order's chat messages as rows of sender name, avatar, short content text and time,
 * and picks how the sender is looked up by whether the current user takes part.
 */
package com.melmetor.wanchang.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.other.sstime
import com.melmetor.wanchang.util.AppHelper
import com.melmetor.wanchang.util.SpManager

class OrderDetailMsgAdapter(data: List<ChatMsg>?) : BaseQuickAdapter<ChatMsg, BaseViewHolder>(R.layout.item_order_detail_msg, data) {
    override fun convert(helper: BaseViewHolder, item: ChatMsg) {
        // Messages involving the current user show user info, all others show company user info
        if (item.from_id == SpManager.getInstance().currentUid||item.to_id==SpManager.getInstance().currentUid) {
            // Both branches look up the sender (from_id) and fill the same title and avatar views;
            // they differ only in which AppHelper profile source they use.
            AppHelper.getInstance().setUserInfoData(item.from_id, helper.getView<TextView>(R.id.tv_title), helper.getView<ImageView>(R.id.iv_avatar))
        }else{
            AppHelper.getInstance().setCompanyUserInfoData(item.from_id, helper.getView<TextView>(R.id.tv_title), helper.getView<ImageView>(R.id.iv_avatar))
        }
        // opMsgSimpleShow receives the whole message rather than a single body field and returns
        // the text shown in the row.
        helper.setText(R.id.tv_content, AppHelper.getInstance().opMsgSimpleShow(item))
        helper.setText(R.id.tv_time, sstime(item.time))

    }
}
