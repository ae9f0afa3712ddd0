/*
 * A single stateless object serves every non-wifi prompt. FileDaoUtil.deleteAll1 clears the stored
 * picks before the dialog closes, so nothing remains to send.
 */
package com.melmetor.wanchang.business.message

import com.melmetor.androidfilemanage.bean.FileDaoUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * "否" on the non-wifi prompt: the picked files are dropped unsent.
 */
object FileDialogCancelAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        FileDaoUtil.deleteAll1()
        dialog.dismiss()
    }
}
