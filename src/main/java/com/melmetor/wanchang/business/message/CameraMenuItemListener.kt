/*
 * Camera item of the chat's extend menu: any click, whatever the item id, calls
 * selectPicFromCamera on the chat screen.
 */
package com.melmetor.wanchang.business.message

import android.view.View
import com.melmetor.wanchang.widget.extend.EaseChatExtendMenu

class CameraMenuItemListener(val ui: MessageDetailUI) : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
    override fun onClick(itemId: Int, view: View) {
        ui.selectPicFromCamera()
    }
}
