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
        val temp = ui.gson.fromJson(data, CompanyInfo::class.java)
        ui.findViewById<TextView>(R.id.tv_company_name).apply { text = temp.name; setOnClickListener(EditNameClickListener(ui, temp)) }
        ui.findViewById<TextView>(R.id.tv_company_business).apply { text = temp.business; setOnClickListener(EditBusinessClickListener(ui, temp)) }
        ui.findViewById<TextView>(R.id.tv_company_address).apply { text = temp.address; setOnClickListener(EditAddressClickListener(ui, temp)) }
    }
}
