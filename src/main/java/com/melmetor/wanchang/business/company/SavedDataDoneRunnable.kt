package com.melmetor.wanchang.business.company

import android.content.Intent
import com.melmetor.wanchang.business.common.MainUI

/**
 * Runs after the last conversation's messages were saved; companyMode is not touched.
 */
class SavedDataDoneRunnable(private val callback: RefreshMsgCallback) : Runnable {
    override fun run() {
        callback.ui.dialog.dismiss()
        callback.ui.startActivity(Intent(callback.ui, MainUI::class.java))
        callback.ui.finish()
    }
}
