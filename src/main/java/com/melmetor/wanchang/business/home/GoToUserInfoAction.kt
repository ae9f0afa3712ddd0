package com.melmetor.wanchang.business.home

import android.content.Intent
import com.melmetor.wanchang.business.user.UserInfoUI
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal class GoToUserInfoAction(private val outer: SubmitClickListener) :
    QMUIDialogAction.ActionListener {
    /**
     * The dialog is closed before opening the profile screen so it is not left behind.
     */
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        outer.outer.startActivity(Intent(outer.outer, UserInfoUI::class.java))
    }
}
