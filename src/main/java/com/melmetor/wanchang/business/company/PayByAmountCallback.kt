/*
 * Handles a successful amount-payment reply by saving the returned order as a local Conversation
 * and opening its chat. The reply is copied into a Conversation, which is written with
 * insertOrReplace. The draft row for localId is then blanked or created, MessageDetailUI is
 * started, and the screen finishes. The secondary constructors choose localId: the custom detail
 * screen passes its localId, and the consult screen passes its pid.
 */
package com.melmetor.wanchang.business.company

import android.content.Context
import android.content.Intent
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.ChatList
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.UserInputContent
import com.melmetor.wanchang.model.UserInputContentDao
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.SpManager

/**
 * tag and context go straight to DialogStringCallback; ui and localId are used only in getData.
 */
open class PayByAmountCallback(private val ui: BaseUI, private val localId: String, tag: String, context: Context) :
    DialogStringCallback(tag, context) {
    /**
     * The detail screen serves as its own context and gives localClassName as the tag.
     */
    constructor(ui: CompanyCustomDetailUI) : this(ui, ui.localId, ui.localClassName, ui)
    constructor(ui: CompanyConsultUI, tag: String, context: Context) : this(ui, ui.pid, tag, context)

    override fun getData(data: String) {
        val bean = ui.gson.fromJson(data, ChatList.DataBean::class.java)
        val conversation = Conversation()
        conversation.amount = bean.amount
        conversation.avatar = bean.avatar
        conversation.id = bean.id
        conversation.created_at = bean.created_at
        conversation.description = bean.description
        conversation.name = bean.name
        conversation.product_title = bean.product_title
        conversation.uId = SpManager.getInstance().currentUid
        conversation.order_sn = bean.order_sn
        conversation.status = "1"
        // Both DAO lookups use !! on daoInstance, so a missing instance throws before anything is
        // saved.
        val conversationDao = APP.getInstance().daoInstance!!.conversationDao
        conversationDao.insertOrReplace(conversation)
        val userInputContentDao = APP.getInstance().daoInstance!!.userInputContentDao
        // Here the draft is keyed by localId (pid on the consult screens), not custom.id as in CheckPayOkTask. The row is
        // blanked rather than removed.
        val list = userInputContentDao!!.queryBuilder().where(UserInputContentDao.Properties.Id.eq(localId)).list()
        if (list.isNotEmpty()) {
            val content = list[0]
            content.content = ""
            content.image = ""
            content.files = ""
            userInputContentDao.update(content)
        } else {
            val content = UserInputContent()
            content.id = localId
            content.content = ""
            content.image = ""
            content.files = ""
            userInputContentDao.insert(content)
        }
        // Navigation is started directly inside getData, with no runOnUiThread wrapper.
        ui.startActivity(Intent(ui, MessageDetailUI::class.java)
                .putExtra(Constants.IS_CHAT, true)
                .putExtra(Constants.EXTRA_DATA, conversation.order_sn)
                .putExtra(Constants.DETAIL_DATA, ui.gson.toJson(conversation))
        )
        // Closes the paying screen once the chat is launched.
        ui.finish()
    }
}
