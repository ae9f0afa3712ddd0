package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.ChatMsg

/**
 * 获取ChatMsgList的泛型
 */
class ChatMsgListToken : TypeToken<List<ChatMsg>>()
