/*
 * Forwards every tap to LoginUI.startQQLogin; the tapped view is ignored.
 */
package com.melmetor.wanchang.business.common

import android.view.View

/**
 * QQ登录
 */
class QqClickListener(private val ui: LoginUI) : View.OnClickListener {
    override fun onClick(v: View) {
        ui.startQQLogin()
    }
}
