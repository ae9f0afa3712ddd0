/*
 * Confirms that the order in ui.order_sn has been paid, then loads that order and opens its chat.
 * run() makes two nested OkGo requests: when PAY_CHECK reaches getData, ORDER_VIEW is requested
 * for the same order_sn. Its reply becomes a Conversation saved through the DAO, and the screen's
 * draft row, keyed by ui.custom.id, is blanked. After that, the UI thread shows a toast, opens
 * MessageDetailUI and finishes the detail screen. Every exit shown (otherCode, onError or the
 * final success block) dismisses the tipsDialog passed in, so the caller can leave it showing
 * while the checks run.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Intent
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.callback.OtherCodeCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.SpManager
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Keeps the detail screen and its dialog referenced until both nested requests have reported back.
 */
class CheckPayOkTask(private val ui: CompanyCustomDetailUI,
                     private val tipsDialog: QMUITipDialog): Runnable {
    override fun run() {
        OkGo.get<String>(NetInfo.PAY_CHECK)
                .params("order_sn",ui.order_sn)
                .params("order_type","1")
                .execute(object : OtherCodeCallback(ui as Activity){
                    // Runs when OtherCodeCallback routes the check reply here instead of to
                    // getData; the tip is dismissed and nothing is saved or opened.
                    override fun otherCode() {
                        tipsDialog.dismiss()
                    }

                    override fun onError(response: Response<String>?) {
                        // Base error handling runs first, then the tip is closed.
                        super.onError(response)
                        tipsDialog.dismiss()
                    }

                    override fun getData(data: String) {
                        // Payment confirmed; load the order to open its conversation
                        OkGo.get<String>(NetInfo.ORDER_VIEW)
                                .params("order_sn",ui.order_sn)
                                .execute(object : OtherCodeCallback(ui as Activity){
                                    override fun otherCode() {
                                        tipsDialog.dismiss()
                                    }

                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        tipsDialog.dismiss()
                                    }

                                    override fun getData(data: String) {
                                        // The order-view JSON is parsed as ChatList.DataBean, and
                                        // its fields are copied one by one into a fresh
                                        // Conversation.
                                        val bean = ui.gson.fromJson(data, ChatList.DataBean::class.java)
                                        val conversation = Conversation()
                                        conversation.amount = bean.amount
                                        conversation.avatar = bean.avatar
                                        conversation.id = bean.id
                                        conversation.created_at = bean.created_at
                                        conversation.description = bean.description
                                        conversation.name = bean.name
                                        conversation.product_title = bean.product_title
                                        // Ties the saved conversation to the user currently stored
                                        // in SpManager.
                                        conversation.uId = SpManager.getInstance().getCurrentUid()
                                        conversation.order_sn = bean.order_sn
                                        // Status is set to "1" here, whatever the server reported.
                                        conversation.status = "1"
                                        // insertOrReplace overwrites an existing row with the same
                                        // key, so a repeated run does not add a second copy.
                                        APP.getInstance().getDaoInstance()!!.getConversationDao()!!.insertOrReplace(conversation)
                                        val userInputContentDao = APP.getInstance().getDaoInstance()!!.getUserInputContentDao()!!
                                        // Only the first match is used; if there is none, a blank
                                        // row is inserted with this id.
                                        val list = userInputContentDao.queryBuilder().where(UserInputContentDao.Properties.Id.eq(ui.custom.id)).list()
                                        if (list.isNotEmpty()) {
                                            val content = list[0]
                                            content.content = ""
                                            content.image = ""
                                            content.files = ""
                                            userInputContentDao.update(content)
                                        } else {
                                            val content = UserInputContent()
                                            content.id = (ui.custom.id)
                                            content.content = ""
                                            content.image = ""
                                            content.files = ""
                                            userInputContentDao.insert(content)
                                        }

                                        // The database work above runs inside the callback, while
                                        // the toast, dismissal and navigation are posted to the
                                        // screen's UI thread.
                                        ui.runOnUiThread {
                                            ts("支付成功")
                                            tipsDialog.dismiss()
                                            // Passes both the order_sn and the just-saved
                                            // conversation as JSON to the chat screen.
                                            ui.startActivity(Intent(ui, MessageDetailUI::class.java)
                                                    .putExtra(Constants.IS_CHAT, true)
                                                    .putExtra(Constants.EXTRA_DATA, conversation.order_sn)
                                                    .putExtra(Constants.DETAIL_DATA, ui.gson.toJson(conversation))
                                            )
                                            // Finishing after startActivity drops the paid detail
                                            // screen, so Back does not return to it.
                                            ui.finish()
                                        }
                                    }
                                })
                    }
                })
    }
}
