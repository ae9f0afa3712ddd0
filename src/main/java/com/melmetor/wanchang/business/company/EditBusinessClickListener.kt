/*
 * When clicked, opens UserEditUI with the company's current business text, a title and a field
 * label, and waits for REQUESTCODE_EDIT_BUSINESS, whose result CompanyInfoUI.onActivityResult
 * posts as the plain "business" field.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.business.user.UserEditUI
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.other.Constants

class EditBusinessClickListener(private val ui: CompanyInfoUI, private val info: CompanyInfo) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        ui.startActivityForResult(
            Intent(ui, UserEditUI::class.java)
                .putExtra(Constants.TITLE, "修改业务").putExtra(Constants.EXTRA_DATA, info.business)
                .putExtra(Constants.DETAIL_DATA, "业务"),
            ui.REQUESTCODE_EDIT_BUSINESS
        )
    }
}
