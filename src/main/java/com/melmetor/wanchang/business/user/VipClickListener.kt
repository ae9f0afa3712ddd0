/*
 * Opens the VIP screen matching the stored mode, after the fast-click and login guards.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.business.company.CompanyVipUI
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.SpManager

/** 我的会员 / 企业会员. */
class VipClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick() || checkLogin(ui.activity!!)) return
        // An empty companyMode opens UserVipUI; any other value opens CompanyVipUI.
        val target = if (SpManager.instance.companyMode == "") UserVipUI::class.java else CompanyVipUI::class.java
        ui.startActivity(Intent(ui.activity, target))
    }
}
