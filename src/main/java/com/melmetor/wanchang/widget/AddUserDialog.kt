/*
 * Dialog that collects a new account's username and password and hands them to the registered
 * OkStarListener. While the user types, the username is checked locally for length. Once it
 * reaches six characters it is sent to the server, and the availability result is shown in
 * tv_username_error. Pressing btn_pay repeats the length checks on both fields, then closes the
 * dialog and reports the values.
 */
package com.melmetor.wanchang.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkStarListener
import com.melmetor.wanchang.callback.ParamStringCallBack
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.setEditTextInhibitInputSpeChat
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.other.ts
import kotlinx.android.synthetic.main.layout_dialog_add_user.*
import org.json.JSONObject

class AddUserDialog(context: Context) : Dialog(context, R.style.transDialog) {

    /**
     * Null until setListener is called. Without a listener the submit button still closes the
     * dialog but reports nothing.
     */
    var mOkListener: OkStarListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.layout_dialog_add_user, null)
        setContentView(view)

        et_username.setEditTextInhibitInputSpeChat()

        // Checks run in this order: username empty, username under 6, password empty, password
        // under 8. The first failure ends the click. A server reply that the name exists does not
        // block submission.
        btn_pay.setOnClickListener {

            if (isEmp(et_username)) return@setOnClickListener
            if (et_username.text.toString().length < 6) {
                ts("账号名长度不能低于6位")
                return@setOnClickListener
            }

            if (isEmp(et_password)) return@setOnClickListener
            if (et_password.text.toString().length < 8) {
                ts("密码长度不能低于8位")
                return@setOnClickListener
            }

            // The dialog is dismissed before the callback fires, and the field texts are read only
            // after that.
            dismiss()
            mOkListener?.onFinish(et_username.text.toString(), et_password.text.toString())
        }

        et_username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val username = et_username.text
                if (username.isEmpty()) {
                    hide(tv_username_error)
                    return
                }
                // Five characters shows the too-short message and sends no request. Six or more
                // hides the error and sends one availability request per edit, so several can be
                // pending at once.
                if (username.length < 6) {
                    tv_username_error.text = "长度太短"
                    show(tv_username_error)
                } else {
                    hide(tv_username_error)
                    val name = username.toString()
                    OkGo.get<String>(NetInfo.PUB_CHECK_USER)
                            .tag(javaClass::getSimpleName)
                            .params("key", "co_username")
                            .params("val", name)
                            .execute(object : ParamStringCallBack(){
                                override fun onSuccess(response: Response<String>) {
                                    super.onSuccess(response)
                                    // a late reply for a name edited since is dropped
                                    if (et_username.text.toString() != name) return
                                    val code = JSONObject(response.body()).optString("code")
                                    // Code "200" shows the already-exists message and "100" clears
                                    // it. Any other code leaves the label unchanged.
                                    when (code) {
                                        "200" -> {
                                            tv_username_error.text = "账号名已存在"
                                            show(tv_username_error)
                                        }
                                        "100" -> {
                                            hide(tv_username_error)
                                        }
                                    }
                                }
                            })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        iv_close.setOnClickListener { dismiss() }
        // Touches outside the dialog do not close it, so it normally ends through iv_close or a
        // successful submit.
        setCanceledOnTouchOutside(false)
    }

    fun setListener(cl: OkStarListener) {
        mOkListener = cl
    }
}
