/*
 * Re-reads the company record when a consultation is submitted and picks the next step from the
 * remaining consult_number and the attachments. With no selected images and exactly one entry in
 * files it pays at once. Otherwise it shows the loading dialog and starts uploading from index 0.
 */
package com.melmetor.wanchang.business.company

import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo

class CompanyInfoCallback(private val listener: ConsultSubmitListener) : DataStringCallback() {
    override fun getData(data: String) {
        val info = listener.ui.gson.fromJson<CompanyInfo>(data, CompanyInfo::class.java)
        listener.ui.number = info.consult_number.toInt()
        if (listener.ui.number == 0) {
            if (listener.ui.selImageList.isEmpty() && listener.ui.files.size == 1) {
                //如果图片没选择，那么直接购买
                listener.ui.payByMoney()
            } else {
                //上传
                listener.ui.tipsDialog.dismiss()
                listener.ui.loadingDialog.show()
                listener.ui.uploads = ""
                listener.ui.uploadImg(0)
            }
        } else {
            // Any non-zero count takes this branch, including -1 for the unlimited case.
            if (listener.ui.selImageList.isEmpty() && listener.ui.files.size == 1) {
                //直接下单
                listener.ui.payByAmount()
            } else {
                listener.ui.tipsDialog.dismiss()
                listener.ui.loadingDialog.show()
                listener.ui.uploads = ""
                listener.ui.uploadImg(0)
            }
        }
    }
}
