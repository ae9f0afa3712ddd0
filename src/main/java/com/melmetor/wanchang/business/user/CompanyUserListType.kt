/*
 * Gson type token that keeps the generic List<CompanyUser> element type for
 * CompanyUserListCallback.
 */
package com.melmetor.wanchang.business.user

import com.google.gson.reflect.TypeToken
import com.melmetor.wanchang.model.CompanyUser

class CompanyUserListType : TypeToken<List<CompanyUser>>()
