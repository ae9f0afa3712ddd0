/*
 * Parses the response once and fills the name, business and address rows, giving each row's click
 * listener that same CompanyInfo object. A later response replaces both the text and the
 * listeners, so an editor opened afterwards starts from the newer values.
 */
package com.melmetor.wanchang.business.company

import android.widget.TextView
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo

/**
 * Fills CompanyInfoUI from COMPANY_INFO; tapping a row opens its editor with the current value.
 */
class CompanyInfoDataCallback(private val ui: CompanyInfoUI) : DataStringCallback() {
    override fun getData(data: String) {
        val info = ui.gson.fromJson(data, CompanyInfo::class.java)
        ui.findViewById<TextView>(R.id.tv_company_name).apply { text = info.name; setOnClickListener(EditNameClickListener(ui, info)) }
        ui.findViewById<TextView>(R.id.tv_company_business).apply { text = info.business; setOnClickListener(EditBusinessClickListener(ui, info)) }
        ui.findViewById<TextView>(R.id.tv_company_address).apply { text = info.address; setOnClickListener(EditAddressClickListener(ui, info)) }
    }
}
