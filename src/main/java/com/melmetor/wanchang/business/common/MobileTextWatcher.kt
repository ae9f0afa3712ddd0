/*
 * Writes the whole field text to SpManager.instance.editmobile after every edit, so clearing the
 * field stores an empty string; the other two callbacks do nothing.
 */
package com.melmetor.wanchang.business.common

import android.text.Editable
import android.text.TextWatcher

import com.melmetor.wanchang.util.SpManager

/**
 * 记住输入的手机号，下次打开登录页时填入
 */
class MobileTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        SpManager.instance.editmobile = s.toString()
    }
}
