/*
 * Dialog action that closes the dialog and then opens the profile screen from the page that owns
 * the submit listener.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import com.melmetor.wanchang.business.user.UserInfoUI
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class GoToUserInfoAction(private val listener: SubmitClickListener) :
    QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        listener.ui.startActivity(Intent(listener.ui, UserInfoUI::class.java))
    }
}
