/*
 * When clicked, opens UserEditUI with the company's current address, a title and a field label,
 * and waits for REQUESTCODE_EDIT_ADDRESS, whose result CompanyInfoUI.onActivityResult posts as the
 * plain "address" field.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.view.View
import com.melmetor.wanchang.business.user.UserEditUI
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.other.Constants

class EditAddressClickListener(private val ui: CompanyInfoUI, private val info: CompanyInfo) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        ui.startActivityForResult(
            Intent(ui, UserEditUI::class.java)
                .putExtra(Constants.TITLE, "修改地址").putExtra(Constants.EXTRA_DATA, info.address)
                .putExtra(Constants.DETAIL_DATA, "地址"),
            ui.REQUESTCODE_EDIT_ADDRESS
        )
    }
}
