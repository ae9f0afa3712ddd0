/*
 * On the dialog action, requests the company record so CompanyInfoCallback can choose between
 * paying and uploading, and dismisses the tips dialog.
 */
package com.melmetor.wanchang.business.company

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.net.NetInfo
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class ConsultSubmitListener(val ui:CompanyConsultUI): QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(CompanyInfoCallback(this))
        ui.tipsDialog.dismiss()
    }
}
