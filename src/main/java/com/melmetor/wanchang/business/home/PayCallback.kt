package com.melmetor.wanchang.business.home

import android.content.Context
import com.melmetor.wanchang.business.company.PayByAmountCallback

/**
 * A question paid from the user's quota (pay_type 3) goes straight to the chat, as on the company
 * screens; the draft is keyed by the consult pid.
 */
class PayCallback(ui: ConsultUI, tag: String, context: Context) : PayByAmountCallback(ui, ui.pid, tag, context)
