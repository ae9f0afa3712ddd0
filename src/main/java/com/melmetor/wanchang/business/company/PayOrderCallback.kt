/*
 * Turns the paid order into a local conversation. The order view reply is copied into a
 * Conversation that is marked with status "1" and the current user's uid, stored with
 * insertOrReplace, and the saved draft for this service is emptied. The screen and tip dialog are
 * reached back through PayCheckCallback and PayCheckRunnable, and navigation is then handed to
 * PayDoneRunnable on the UI thread.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.util.SpManager

class PayOrderCallback(val checkCallback: PayCheckCallback, activity: Activity) :
    OtherCodeCallback(activity) {
    override fun otherCode() {
        checkCallback.runnable.tipsDialog.dismiss()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        checkCallback.runnable.tipsDialog.dismiss()
    }

    override fun getData(data: String) {
        val bean = checkCallback.runnable.ui.gson.fromJson(data, ChatList.DataBean::class.java)
        val con = Conversation()
        con.amount = bean.amount
        con.avatar = bean.avatar
        con.id = bean.id
        con.created_at = bean.created_at
        con.description = bean.description
        con.name = bean.name
        con.product_title = bean.product_title
        con.uId = SpManager.getInstance().currentUid
        con.order_sn = bean.order_sn
        con.status = "1"
        // insertOrReplace lets a repeated check for the same conversation id overwrite the stored
        // row instead of failing.
        APP.instance.daoInstance.conversationDao.insertOrReplace(con)
        //清空缓存
        val contentDao = APP.instance.daoInstance.userInputContentDao
        val contentList = contentDao.queryBuilder()
            .where(UserInputContentDao.Properties.Id.eq(checkCallback.runnable.ui.pid)).list()
        // The draft is keyed by ui.pid. An existing one is blanked in place; otherwise an empty
        // one is inserted so the id still has a record.
        if (contentList.isNotEmpty()) {
            val content = contentList[0]
            content.content = ""
            content.image = ""
            content.files = ""
            contentDao.update(content)
        } else {
            val content = UserInputContent()
            content.id = checkCallback.runnable.ui.pid
            content.content = ""
            content.image = ""
            content.files = ""
            contentDao.insert(content)
        }
        checkCallback.runnable.ui.runOnUiThread(PayDoneRunnable(this,con))
    }
}
