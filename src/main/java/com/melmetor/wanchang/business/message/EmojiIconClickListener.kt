/*
 * Toggles the emoji panel. The extend panel is hidden first, so only one panel shows at a time.
 */
package com.melmetor.wanchang.business.message

import android.view.View
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.show
import kotlinx.android.synthetic.main.activity_msg_detail.*

/**
 * Opens the emoji menu in place of the keyboard and the extend menu, or closes it.
 */
class EmojiIconClickListener(val ui: MessageDetailUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A tap while the panel is open only hides it and returns.
        if (ui.emojimenu.visibility == View.VISIBLE) {
            hide(ui.emojimenu)
            return
        }
        ui.hideKeyboard()
        hide(ui.extend)
        show(ui.emojimenu)
        ui.refreshLast()
    }
}
