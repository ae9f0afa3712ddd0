/*
 * Guards the submit button: it requires a description, then a complete profile if one is loaded,
 * and only then shows the page's tips dialog.
 */
package com.melmetor.wanchang.business.home

import android.view.View
import android.widget.EditText
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isOk
import com.melmetor.wanchang.other.ts
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * tipsDialog is a supplier, so the dialog is read from the page at click time, not when the
 * listener is built.
 */
internal class SubmitClickListener(val ui: BaseUI, private val tipsDialog: () -> QMUIDialog) : View.OnClickListener {
    constructor(ui: CustomDetailUI) : this(ui, { ui.tipsDialog })
    constructor(ui: ConsultUI) : this(ui, { ui.tipsDialog })

    override fun onClick(v: View) {
        if (ui.findViewById<EditText>(R.id.et_content).isEmp()) {
            ts("请输入描述")
            return
        }
        //检测 是否存在用户信息
        //存在就检测信息是否完整
        APP.instance.userInfo?.let {
            if (!it.isOk()) {
                QMUIDialog.MessageDialogBuilder(ui)
                    .setTitle("提示")
                    .setMessage("请先完善个人资料")
                    .addAction("取消", CancelAction)
                    .addAction("立即前往", GoToUserInfoAction(this))
                    .create().show()
                return
            }
        }
        tipsDialog().show()
    }
}
