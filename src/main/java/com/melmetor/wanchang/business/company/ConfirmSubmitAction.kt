/*
 * Two chained requests feed one decision. COMPANY_INFO gives the remaining file count and the VIP
 * level, and only a non-empty, nonzero VIP level triggers COMPANY_VIP to find the discount. Both
 * ui.number and ui.nowPrice must be set before payment or uploading starts. The upload listeners
 * pick payByMoney or payByAmount from ui.number at the end of their chain, and PayByMoneyTask
 * copies ui.nowPrice when it is built. Every path ends in paying with money, paying by count, or
 * resetting ui.uploads and starting the image upload chain under the loading dialog.
 */
package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyInfo
import com.melmetor.wanchang.model.VipList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.two
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Confirm action of the pay dialog. It reads company info, sets ui.number and ui.nowPrice, then
 * picks money or file-count payment, uploading attachments first when needed.
 */
class ConfirmSubmitAction(private val ui: CompanyCustomDetailUI) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, i: Int) {
        // Nothing after execute waits for this reply, so all of the branching below runs later,
        // inside the callback.
        OkGo.get<String>(NetInfo.COMPANY_INFO).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                // Ids outside the when keep the old ui.number. parseInt throws if file_number is
                // not an integer string.
                val temp = ui.gson.fromJson(data, CompanyInfo::class.java)
                // Remaining file count of the company decides how the order is paid
                when (ui.custom.id) {
                    "8", "9", "10", "11", "13" -> ui.number = Integer.parseInt(temp.file_number)
                    "12" -> ui.number = 0
                }
                // An empty vip is treated like "0", so the full price applies.
                if (temp.vip == "0" || temp.vip == "") {
                    ui.nowPrice = ui.custom.price.toDouble()
                    // A count of 0 means pay with money, otherwise pay by count. Uploading comes
                    // first unless there are no images and exactly one file. uploads is reset to
                    // "" so uploadImg(0) starts a fresh list.
                    if (ui.number == 0) {
                        // With ui.files.size at 1 the upload listeners never call uploadFile. With
                        // no images as well, there is nothing to send, so the order goes straight
                        // to payment.
                        if (ui.selImageList.isEmpty() && ui.files.size == 1) {
                            ui.payByMoney()
                        } else {
                            // The loading dialog stays up until an upload listener dismisses it,
                            // either after the last upload or on the first failure.
                            ui.tipsDialog.dismiss()
                            ui.loadingDialog.show()
                            ui.uploads = ""
                            ui.uploadImg(0)
                        }
                    } else {
                        if (ui.selImageList.isEmpty() && ui.files.size == 1) {
                            ui.payByAmount()
                        } else {
                            ui.tipsDialog.dismiss()
                            ui.loadingDialog.show()
                            ui.uploads = ""
                            ui.uploadImg(0)
                        }
                    }
                } else {
                    // The discount needs a second request, so for VIP users the payment decision
                    // is made inside this nested callback.
                    OkGo.get<String>(NetInfo.COMPANY_VIP).execute(object : DataStringCallback() {
                        override fun getData(datavip: String) {
                            // The anonymous TypeToken subclass keeps the list's element type for
                            // Gson.
                            val list: List<VipList> = ui.gson.fromJson(datavip, object : TypeToken<List<VipList?>?>() {}.type)
                            // Price multiplier. It stays 1.0 (full price) when the VIP id is not
                            // in the list.
                            var money = 1.0
                            // Every entry is checked, so if the id appears more than once the last
                            // match sets money.
                            for (i in list.indices) {
                                if (temp.vip == list[i].id) {
                                    // VIP levels 1 and 2 get no discount on product 12
                                    if (temp.vip == "1" || temp.vip == "2") {
                                        // For example, VIP "1" on product "12" pays the full
                                        // price, while VIP "1" on product "8" gets its listed
                                        // discount.
                                        if (ui.custom.id == "12") {
                                            money = 1.0
                                        } else {
                                            money = list[i].vip_discount.toDouble()
                                        }
                                    } else {
                                        money = list[i].vip_discount.toDouble()
                                    }
                                }
                            }
                            // For example, price 100 with discount 0.85 gives 85.0. The two()
                            // result is parsed back into a Double.
                            ui.nowPrice = two(ui.custom.price.toDouble() * money).toDouble()
                            // This is the same four-way choice as the non-VIP branch, repeated
                            // here because it must run after the discount is known.
                            if (ui.number == 0) {
                                if (ui.selImageList.isEmpty() && ui.files.size == 1) {
                                    ui.payByMoney()
                                } else {
                                    ui.tipsDialog.dismiss()
                                    ui.loadingDialog.show()
                                    ui.uploads = ""
                                    ui.uploadImg(0)
                                }
                            } else {
                                if (ui.selImageList.isEmpty() && ui.files.size == 1) {
                                    ui.payByAmount()
                                } else {
                                    ui.tipsDialog.dismiss()
                                    ui.loadingDialog.show()
                                    ui.uploads = ""
                                    ui.uploadImg(0)
                                }
                            }
                        }
                    })
                }
            }
        })
        // This runs as soon as the request is queued, before any response arrives.
        ui.tipsDialog.dismiss()
    }
}
