/*
 * Handles the message history of one conversation, datas[index], and decides whether to go on to
 * the next. A "null" body or an empty list stores nothing. Otherwise it deletes the user's stored
 * Msg rows for that order_sn and inserts the reversed messages as read. Each path then calls
 * ui.refreshMsgList(index + 1, datas), or on the last index posts a Runnable that opens MainUI.
 * Non-data codes and errors skip all remaining conversations and open MainUI directly.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.MainUI
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.Msg
import com.melmetor.wanchang.model.MsgDao
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.SpManager

class RefreshMsgCallback(val ui: CompanyLoginUI, private val index: Int, private val datas: List<ChatList.DataBean>, activity: Activity) : OtherCodeCallback(activity) {
    /**
     * These steps run directly on the callback, while getData posts its final steps through
     * runOnUiThread.
     */
    override fun otherCode() {
        ui.dialog.dismiss()
        SpManager.instance.companyMode = "1"
        ui.startActivity(Intent(ui, MainUI::class.java))
        ui.finish()
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        ui.dialog.dismiss()
        SpManager.instance.companyMode = "1"
        ui.startActivity(Intent(ui, MainUI::class.java))
        ui.finish()
    }

    override fun getData(data: String) {
        LogUtil.e("tag", "data size :" + data.length)
        if (data == "null") {
            // Example: with 3 entries, index 0 moves on to 1 and index 1 to 2. Index 2 equals size
            // - 1, so the chain finishes.
            if (index != datas.size - 1) {
                ui.refreshMsgList(index + 1, datas)
            } else {
                ui.runOnUiThread(NullDataDoneRunnable(this))
            }
            return
        }
        val chatMsgs = ui.gson.fromJson<MutableList<ChatMsg>>(data, ChatMsgListToken().type)

        if (chatMsgs.isEmpty()) {
            if (index != datas.size - 1) {
                ui.refreshMsgList(index + 1, datas)
            } else {
                ui.runOnUiThread(EmptyDataDoneRunnable(this))
            }
            return
        }
        LogUtil.e("tag", "temp size :" + chatMsgs.size)

        chatMsgs.reverse()
        val dao = APP.instance.daoInstance.msgDao
        // Only this user's messages for this conversation's order_sn are removed, so a reload
        // replaces them instead of adding duplicates.
        val msgList = dao.queryBuilder()
                .where(MsgDao.Properties.User_id.eq(SpManager.instance.currentUid))
                .where(MsgDao.Properties.Sn.eq(datas[index].order_sn))
                .list()

        dao.deleteInTx(msgList)
        LogUtil.e("tag", "dao.delete end" + msgList.size)

        val msgs = ArrayList<Msg>()
        for (chatMsg in chatMsgs) {
            val msg = Msg()
            msg.attribute = chatMsg.attribute
            msg.content = chatMsg.content
            msg.from = chatMsg.from_id
            msg.to = chatMsg.to_id
            msg.time = chatMsg.time.toLong()
            msg.id = chatMsg.id
            msg.hasRead = 1
            msg.status = 1
            msg.sn = chatMsg.sn
            // type must be non-null numeric text; otherwise !! or toInt throws before anything is
            // inserted.
            msg.type = chatMsg.type!!.toInt()
            msg.user_id = SpManager.instance.currentUid
            msgs.add(msg)
        }

        // The whole batch goes in one transaction, after the matching delete above.
        dao.insertInTx(msgs)


        if (index != datas.size - 1) {
            ui.refreshMsgList(index + 1, datas)
        } else {
            ui.runOnUiThread(SavedDataDoneRunnable(this))
        }
    }
}
