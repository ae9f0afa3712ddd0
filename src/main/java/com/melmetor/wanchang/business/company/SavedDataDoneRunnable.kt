package com.melmetor.wanchang.business.company

import android.content.Intent
import com.melmetor.wanchang.business.common.MainUI
import com.melmetor.wanchang.util.SpManager

/**
 * Runs after the last conversation's messages were saved; sets companyMode "1", then opens MainUI.
 */
class SavedDataDoneRunnable(private val callback: RefreshMsgCallback) : Runnable {
    override fun run() {
        callback.ui.dialog.dismiss()
        SpManager.instance.companyMode = "1"
        callback.ui.startActivity(Intent(callback.ui, MainUI::class.java))
        callback.ui.finish()
    }
}
