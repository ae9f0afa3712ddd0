/*
 * Captures the List<VipList> type so Gson can parse JSON arrays into it.
 */
package com.melmetor.wanchang.business.home

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.VipList

internal class VipListTypeToken : TypeToken<List<VipList>>(){}
