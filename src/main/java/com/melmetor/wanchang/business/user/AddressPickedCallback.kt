/*
 * When getData receives the response string, it calls ts and has picker.ui reload its data through
 * loadData.
 */
package com.melmetor.wanchang.business.user

import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.other.ts

class AddressPickedCallback(private val picker: AddressPickCallback) : DataStringCallback() {
    override fun getData(data: String) {
        ts("修改成功")
        picker.ui.loadData()
    }
}
