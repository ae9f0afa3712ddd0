/*
 * Parses the JSON reply of a signed string request, with no dialog, and dispatches on its code
 * field. A 200 reply passes the result string to getData. A 400 reply clears stored session data
 * and, only when a token existed, restarts at the role chooser with a notice. Other codes toast
 * the server's msg and then call otherCode.
 */
package com.melmetor.wanchang.callback

import android.content.Intent

import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.SpManager

import org.json.JSONException
import org.json.JSONObject

abstract class DataStringCallback : ParamStringCallBack() {

    override fun onError(response: Response<String>?) {
        super.onError(response)
    }

    override fun onSuccess(response: Response<String>) {
        try {
            val obj = JSONObject(response.body())
            val str = obj.optString("code")
            when (str) {
                "200" -> {
                    val result: String = obj.optString("result")
                    getData(result)
                }
                "400" -> {
                    // With no stored token there is no session to end, so the data is cleared
                    // without navigating or toasting.
                    if (isEmp(SpManager.getInstance().token)) {
                        SpManager.getInstance().clean()
                        return
                    }
                    SpManager.getInstance().clean()
                    APP.instance.applicationContext.startActivity(
                            Intent(APP.instance.applicationContext, ChooseRoleUI::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    "账号已过期".ts()
                }
                else -> {
                    val msg = obj.optString("msg")
                    msg.ts()
                    otherCode()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    abstract fun getData(data: String)

    /**
     * Empty hook, run after the msg toast for codes other than 200 and 400.
     */
    fun otherCode() {}
}
