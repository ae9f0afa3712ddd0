/*
 * Forwards every tap to LoginUI.startSinaLogin; the tapped view is ignored.
 */
package com.melmetor.wanchang.business.common

import android.view.View

/**
 * 微博登录
 */
class SinaClickListener(private val ui: LoginUI) : View.OnClickListener {
    override fun onClick(v: View) {
        ui.startSinaLogin()
    }
}
