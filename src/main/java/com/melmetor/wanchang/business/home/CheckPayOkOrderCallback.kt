/*
 * Handles the order details fetched after a payment is confirmed: it stores the order as a local
 * Conversation, empties the saved draft input under localId, then posts the success and navigation
 * step to the UI thread. Non-success codes and request errors only close CheckPayTask's tips
 * dialog.
 */
package com.melmetor.wanchang.business.home

import android.app.Activity
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.util.SpManager

internal class CheckPayOkOrderCallback(val outer: CheckPayOkRequestCallback, activity: Activity) :
    OtherCodeCallback(activity) {
    override fun otherCode() {
        outer.outer.tipsDialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        // super runs first so the base error handling still happens before the dialog closes.
        super.onError(response)
        outer.outer.tipsDialog.dismiss()
    }

    override fun getData(data: String) {
        val bean = outer.outer.outer.gson.fromJson(data, ChatList.DataBean::class.java)
        val con = Conversation()
        con.amount = bean.amount
        con.avatar = bean.avatar
        con.id = bean.id
        con.created_at = bean.created_at
        con.description = bean.description
        con.name = bean.name
        con.product_title = bean.product_title
        con.uId = SpManager.instance.currentUid
        con.order_sn = bean.order_sn
        // Status is fixed to "1" here rather than copied from bean.
        con.status = "1"
        // insertOrReplace overwrites an existing row with the same key, so fetching the same order
        // again does not fail.
        APP.instance.daoInstance.conversationDao.insertOrReplace(con)
        val dao = APP.instance.daoInstance.userInputContentDao
        val list = dao.queryBuilder().where(
            UserInputContentDao.Properties.Id.eq(outer.outer.outer.localId)
        ).list()
        //清空输入信息
        if (!list.isEmpty()) {
            val item = list[0]
            item.content = ""
            item.image = ""
            item.files = ""
            dao.update(item)
        } else {
            // With no draft row yet, an empty one is inserted under localId so later reads find a
            // cleared draft.
            val item = UserInputContent()
            item.id = outer.outer.outer.localId
            item.content = ""
            item.image = ""
            item.files = ""
            dao.insert(item)
        }
        outer.outer.outer.runOnUiThread(CheckPayOkRunOnUi(this, con))
    }
}
