/*
 * Ends the login when no chat refresh follows: it dismisses ui's dialog, sets companyMode to "1",
 * opens MainUI and finishes ui. The four typealiases give each failure case its own name for this
 * one behavior.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent

import com.melmetor.wanchang.business.common.MainUI
import com.melmetor.wanchang.util.SpManager

/**
 * The chat list gave no conversation to refresh, or could not be had: the login is done all the
 * same, so this sets companyMode "1" and opens MainUI.
 */
class ChatListNullRunnable(private val callback: ChatListFetchCallback) : Runnable {
    override fun run() {
        val ui = callback.parent.parent.ui
        ui.dialog.dismiss()
        SpManager.instance.companyMode = "1"
        ui.startActivity(Intent(ui, MainUI::class.java))
        ui.finish()
    }
}

typealias ChatListEmptyRunnable = ChatListNullRunnable
typealias ChatListNoDataRunnable = ChatListNullRunnable
typealias ChatListOtherCodeRunnable = ChatListNullRunnable
typealias ChatListErrorRunnable = ChatListNullRunnable
