/*
 * Opens the company info screen on tap: a fast repeat tap or a true checkLogin result ends the
 * click early; otherwise COMPANY_INFO is requested and CompanyInfoUiCallback navigates.
 */
package com.melmetor.wanchang.business.user

import android.view.View

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isFastClick

class CompanyInfoClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick()) {
            return
        }
        if (checkLogin(ui.activity!!)) {
            return
        }
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(CompanyInfoUiCallback(this))
    }
}
