/*
 * When DataStringCallback delivers the COMPANY_INFO data, starts CompanyInfoUI with the extra
 * "mode" set to true; the body itself is not read.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent

import com.melmetor.wanchang.business.company.CompanyInfoUI
import com.melmetor.wanchang.callback.DataStringCallback

class CompanyInfoUiCallback(private val listener: CompanyInfoClickListener) : DataStringCallback() {
    override fun getData(data: String) {
        listener.ui.startActivity(Intent(listener.ui.activity, CompanyInfoUI::class.java).putExtra("mode", true))
    }
}
