/*
 * Title-bar menu of the chat screen. Each choice starts another screen, passing this chat's
 * order_sn.
 */
package com.melmetor.wanchang.business.message

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.melmetor.wanchang.util.WidgetUtil
import com.melmetor.wanchang.widget.SelectDialog

/**
 * Title-bar menu of the chat: search (result comes back as request 666), chat record, chat files.
 */
class RightLayoutClickListener(val ui: MessageDetailUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        WidgetUtil.showDialog(ui, object : SelectDialog.SelectDialogListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == 0) {
                    // Started for a result with code 666, so the search result returns to the chat
                    // screen under that code.
                    ui.startActivityForResult(Intent(ui, MessageSearchUI::class.java).putExtra("order_sn", ui.order_sn), 666)
                } else {
                    // Positions 1 and 2 both open MessageRecordUI. The flag is true only for
                    // position 2 (聊天文件) and false for 聊天记录.
                    ui.startActivity(Intent(ui, MessageRecordUI::class.java).putExtra("order_sn", ui.order_sn)
                            .putExtra("flag", position == 2))
                }
            }
        }, arrayListOf("搜索", "聊天记录", "聊天文件"))
    }
}
