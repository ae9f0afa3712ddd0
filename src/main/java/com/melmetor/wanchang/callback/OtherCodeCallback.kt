/*
 * Handles the JSON reply of a signed string request on a new background thread, then dispatches on
 * its code field. A 200 reply calls getData on that background thread, so implementations must
 * post any view work themselves. A 400 reply goes back to mAct's UI thread to clear session data
 * and restart at the role chooser. Other codes go back to the UI thread to toast the server's msg
 * and call otherCode.
 */
package com.melmetor.wanchang.callback

import android.app.Activity
import android.content.Intent

import com.lzy.okgo.model.Response
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.SpManager

import kotlin.concurrent.thread

import org.json.JSONObject

abstract class OtherCodeCallback(act: Activity) : ParamStringCallBack() {
    var mAct = act
    override fun onSuccess(response: Response<String>) {
        // Parsing runs off the main thread, and any exception is printed on the worker thread.
        thread {
            try {
                val obj = JSONObject(response.body())
                val str = obj.optString("code")
                when (str) {
                    "200" -> {
                        val result = obj.optString("result")
                        getData(result)
                    }
                    "400" -> {
                        mAct.runOnUiThread {
                            SpManager.getInstance().clean()
                            APP.instance.applicationContext.
                                    startActivity(Intent(APP.instance.applicationContext,ChooseRoleUI::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            "账号已过期".ts()
                        }
                    }
                    else -> {
                        mAct.runOnUiThread {
                            val msg = obj.optString("msg")
                            msg.ts()
                            otherCode()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    abstract fun getData(data: String)

    abstract fun otherCode()
}
