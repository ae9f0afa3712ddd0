package com.melmetor.wanchang.business.home

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Stateless action that only closes its dialog. As an object, one instance serves every dialog.
 */
object CancelSubmitAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, i: Int) {
        dialog.dismiss()
    }
}
