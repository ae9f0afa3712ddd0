/*
 * When clicked, opens UserEditUI with the current company name, a title, a label and a maxLength
 * extra of 50, and waits for REQUESTCODE_EDIT_NAME, whose result goes into mapExa as "exa_name"
 * and is sent for review.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.business.user.UserEditUI
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.other.Constants

class EditNameClickListener(private val ui: CompanyInfoUI, private val info: CompanyInfo) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        ui.startActivityForResult(
            Intent(ui, UserEditUI::class.java)
                .putExtra(Constants.TITLE, "修改企业名称（全称）").putExtra(Constants.EXTRA_DATA, info.name)
                .putExtra("maxLength", 50)
                .putExtra(Constants.DETAIL_DATA, "企业名称（全称）"),
            ui.REQUESTCODE_EDIT_NAME
        )
    }
}
