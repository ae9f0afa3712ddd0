/*
 * Ends a consultation from the chat screen. A confirm dialog guards the request. On a successful
 * reply, both the stored conversation and the screen's own copy get status "2", and the title
 * button, footer and input row are switched to the finished layout.
 */
package com.melmetor.wanchang.business.message

import android.view.View
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.invis
import com.melmetor.wanchang.other.show
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_msg_detail.*

/**
 * 结束咨询: after a confirm, finishes the order and marks the conversation "2", which closes the input.
 */
class FinishClickListener(val ui: MessageDetailUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        QMUIDialog.MessageDialogBuilder(ui)
                .setMessage("确认结束？")
                .addAction("否") { dialog, _ -> dialog.dismiss() }
                .addAction("是") { dialog, _ ->
                    dialog.dismiss()
                    // Only the 是 action posts; 否 just dismisses. The request carries the screen's
                    // order_sn, and DialogStringCallback gets the activity and its class name.
                    OkGo.post<String>(NetInfo.ORDER_FINISH).params("order_sn", ui.order_sn)
                            .execute(object : DialogStringCallback(ui.localClassName, ui) {
                                override fun getData(data: String) {
                                    val dao = APP.instance.daoInstance.conversationDao
                                    // Only the first stored conversation with this order_sn is
                                    // changed and written back. If none matches, the database is
                                    // left as it is.
                                    dao.queryBuilder().where(ConversationDao.Properties.Order_sn.eq(ui.order_sn)).list()
                                            .firstOrNull()?.let { it.status = "2"; dao.update(it) }
                                    // The in-memory conversation is set separately from the query
                                    // above, so it changes even when no row matched.
                                    ui.conversation.status = "2"
                                    // Hides the finish button, shows the footer and hides the
                                    // input row.
                                    invis(ui.tv_finish)
                                    show(ui.foot)
                                    hide(ui.rl_input)
                                }
                            })
                }
                .create().show()
    }
}
