/*
 * Forwards every tap to LoginUI.startWXLogin; the tapped view is ignored.
 */
package com.melmetor.wanchang.business.common

import android.view.View

/**
 * 微信登录
 */
class WechatClickListener(private val ui: LoginUI) : View.OnClickListener {
    override fun onClick(v: View) {
        ui.startWXLogin()
    }
}
