/*
 * Toggles the extend panel of the chat input. Only one panel (keyboard, emoji or extend) is open
 * at a time.
 */
package com.melmetor.wanchang.business.message

import android.view.View
import com.melmetor.wanchang.R
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import kotlinx.android.synthetic.main.activity_msg_detail.*

/**
 * The "+" button opens the extend menu (photo, gallery, file) in place of the keyboard and emoji, or closes it.
 */
class AddButtonClickListener(val ui: MessageDetailUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A tap while the panel is open only hides it and returns, leaving the emoji icon and
        // keyboard untouched.
        if (ui.extend.visibility == View.VISIBLE) {
            hide(ui.extend)
            return
        }
        ui.hideKeyboard()
        hide(ui.emojimenu)
        // Resets the emoji icon to its closed state, since the emoji panel was just hidden.
        ui.iv_emoji.setImageResource(R.drawable.ic_chat_emoji)
        show(ui.extend)
        ui.refreshLast()
    }
}
