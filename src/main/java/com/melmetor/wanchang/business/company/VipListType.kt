/*
 * Gson type token for deserialising a JSON array into List<VipList>.
 */
package com.melmetor.wanchang.business.company

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.VipList

class VipListType:TypeToken<List<VipList>>()
