package com.melmetor.wanchang.business.company

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Stateless action that only closes its dialog. As an object, one instance serves every dialog.
 */
object DismissListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, i: Int) {
        dialog.dismiss()
    }
}
