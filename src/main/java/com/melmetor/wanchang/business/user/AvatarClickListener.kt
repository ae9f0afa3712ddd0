/*
 * Routes avatar taps: after the login check, child accounts look up their own company user entry,
 * while other accounts get the photo dialog.
 */
package com.melmetor.wanchang.business.user

import android.view.View

import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.util.SpManager

class AvatarClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (checkLogin(ui.activity!!)) {
            return
        }
        // Reads the flag that CompanyInfoCallback last stored, so this branch depends on that
        // response having arrived.
        if (APP.instance.isChildAccount) {
            OkGo.get<String>(NetInfo.COMPANY_LIST).execute(CompanyUserListCallback(this))
        } else {
            if (SpManager.instance.companyMode != "") {
                ui.photoDialog.show()
            }
        }
    }
}
