/*
 * Gives Gson the full generic type List<Msg>, which a plain class literal would lose to erasure.
 */
package com.melmetor.wanchang.business.message

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.Msg

class OfflineMsgListType : TypeToken<List<Msg>>()
