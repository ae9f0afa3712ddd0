/*
 * Handles a successful edit or removal post: it shows 修改成功, sets RESULT_OK on the screen that sent
 * the request and closes it.
 */
package com.melmetor.wanchang.business.company

import android.app.Activity
import android.content.Context

import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.other.ts

class EditSuccessCallback (private val activity: CompanyUserInfoUI,s: String, context: Context) : DialogStringCallback(s, context){
    override fun getData(data: String) {
        ts("修改成功")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
