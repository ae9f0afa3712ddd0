/*
 * Generic single-field editor. The caller passes a title, the current value, a label that also
 * selects the input rules, a maximum length and a mode, and gets the trimmed text back under
 * EXTRA_DATA with RESULT_OK. onCreate sets up the field in a fixed order. Each later assignment of
 * keyListener, filters or inputType replaces the earlier one, so the label-based setup near the
 * end wins. The save button then checks the text against the same label before returning it.
 */
package com.melmetor.wanchang.business.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText

import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.MyUtil
import kotlinx.android.synthetic.main.activity_edit.*

/**
 * 编辑页面
 */
class UserEditUI : BaseUI() {
    // 0 means the caller set no limit; any other value replaces the 30-character default set
    // below.
    var maxLength = 0
    // 0 leaves the key listener unchanged; any other value limits typing to the characters in
    // legal_channel_name_characters.
    var mode = 0
    var title = ""
    var content = ""
    var msg = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        tb_edit.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        //标题
        title = intent.getStringExtra(Constants.TITLE)
        //涉及的内容
        content = intent.getStringExtra(Constants.EXTRA_DATA)
        //提示语
        msg = intent.getStringExtra(Constants.DETAIL_DATA)
        //输入最大长度
        maxLength = intent.getIntExtra("maxLength", 0)
        //模式
        mode = intent.getIntExtra("mode", 0)
        tb_edit.setTitle(title)
        tv_tips.text = msg
        et_data.setText(content)
        val et = EditText(this)
        when (msg) {
            "联系人" -> {
            }
            else -> {
                et.keyListener = DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#\$%&()+,-:;<=.>?@[]^_`{|}~")
            }
        }
        when (mode) {
            0 -> {
            }
            else -> {
                et_data.keyListener = DigitsKeyListener.getInstance(resources.getString(R.string.legal_channel_name_characters))
            }
        }
        // Order matters here. With label "业务" and maxLength 0, no length filter is set; with any
        // other label the limit is 30. A nonzero maxLength such as 50 then replaces either case
        // with 50.
        if (msg != "业务"){
            et_data.filters = arrayOf<InputFilter>(LengthFilter(30))
        }
        if (maxLength != 0) {
            et_data.filters = arrayOf<InputFilter>(LengthFilter(maxLength))
        }
        et_data.hint = "请输入$msg"

        // The password setup runs after mode and maxLength, so its character set and 20-character
        // cap override both.
        if (msg == "密码") {
            et_data.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            et_data.keyListener = DigitsKeyListener.getInstance(resources.getString(R.string.legal_channel_name_characters))
            et_data.filters = arrayOf<InputFilter>(LengthFilter(20))

        } else if (msg=="联系电话"){
            et_data.inputType = InputType.TYPE_CLASS_NUMBER
        }
        tb_edit.setRightTextClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_data.isEmp()) {
                    ts("请输入" + msg)
                    return
                }
                if (msg == "密码") {
                    // The current value was set before any length filter was installed, so text
                    // longer than 20 can still reach this point; both bounds are checked.
                    if (et_data.text.length < 8) {
                        ts("请输入8-20位的密码")
                        return
                    }
                    if (et_data.text.length > 20) {
                        ts("请输入8-20位的密码")
                        return
                    }
                }
                if (msg == "邮箱" || msg == "联系邮箱") {
                    // The address is trimmed before checking, which matches the trimmed value that
                    // is returned.
                    if (!MyUtil.isEmail(et_data.text.toString().trim())) {
                        ts("请输入正确的邮箱地址")
                        return
                    }
                }
                // The result uses the same key the current value arrived under, so the caller
                // reads it back the same way.
                setResult(Activity.RESULT_OK, Intent().putExtra(Constants.EXTRA_DATA, et_data.text.toString().trim()))
                finish()
            }

        })

    }
}
