/*
 * Opens CompanyAutUi from the user centre, unless one of the two guards below ends the tap.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.business.company.CompanyAutUi
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isFastClick

/** 企业认证 row of the company centre. */
class CompanyAuthClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A true from isFastClick or from checkLogin returns before any screen opens.
        if (isFastClick() || checkLogin(ui.activity!!)) return
        ui.startActivity(Intent(ui.activity, CompanyAutUi::class.java))
    }
}
