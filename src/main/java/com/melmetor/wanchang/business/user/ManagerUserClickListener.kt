/*
 * Opens the company user management screen from the manager-user row that CompanyInfoCallback
 * enables for parent accounts; a fast repeat tap or a true checkLogin result stops the click
 * first.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent
import android.view.View

import com.melmetor.wanchang.business.company.CompanyManagerUserUI
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.isFastClick

class ManagerUserClickListener(private val listener: CompanyInfoCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick()) {
            return
        }
        if (checkLogin(listener.ui.activity!!)) {
            return
        }
        listener.ui.startActivity(Intent(listener.ui.activity, CompanyManagerUserUI::class.java))
    }
}
