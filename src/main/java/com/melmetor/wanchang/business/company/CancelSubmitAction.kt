/*
 * Every button that uses this listener only dismisses its dialog; the button index is ignored, so
 * one listener serves any position.
 */
package com.melmetor.wanchang.business.company

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Holds no state, so one shared object serves every dismiss button.
 */
object CancelSubmitAction :QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        // Throws if a null dialog is passed.
        dialog!!.dismiss()
    }
}
