/*
 * Wraps a signed string request in a modal loading dialog and routes the JSON reply by its code
 * field. onStart creates and shows mDialog, and onSuccess or onError dismisses it, so onStart must
 * run first because the field is lateinit. A 200 reply hands the result string to getData. A 400
 * reply wipes stored session data and restarts at the role chooser. Any other code toasts the
 * server's msg.
 */
package com.melmetor.wanchang.callback

import android.app.Dialog
import android.content.Context
import android.content.Intent

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.common.ChooseRoleUI
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.util.WidgetUtil

import org.json.JSONObject

abstract class AllDialogStringCallback(tag: String, context: Context) : ParamStringCallBack() {
    lateinit var mDialog: Dialog
    var mContext = context
    var mTag = tag

    override fun onStart(request: Request<String, out Request<*, *>>) {
        super.onStart(request)
        mDialog = WidgetUtil.getLoadingDialog(mContext)
        // Cancelling the dialog cancels every OkGo request tagged mTag, so the request must carry
        // this same tag.
        mDialog.setOnCancelListener {
            OkGo.getInstance().cancelTag(mTag)
        }
        mDialog.show()
    }

    override fun onSuccess(response: Response<String>) {
        mDialog.dismiss()
        try {
            val obj = JSONObject(response.body())
            when (obj.optString("code")) {
                "200" -> getData(obj.optString("result"))
                "400" -> {
                    SpManager.getInstance().clean()
                    APP.instance.applicationContext.startActivity(
                            Intent(APP.instance.applicationContext, ChooseRoleUI::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                }
                else -> obj.optString("msg").ts()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(response: Response<String>?) {
        super.onError(response)
        mDialog.dismiss()
    }

    abstract fun getData(data: String)

}
