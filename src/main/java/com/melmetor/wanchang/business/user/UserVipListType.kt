/*
 * Gson type token that keeps the generic List<VipList> element type for UserVipNameCallback.
 */
package com.melmetor.wanchang.business.user

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.VipList

class UserVipListType : TypeToken<List<VipList>>()
