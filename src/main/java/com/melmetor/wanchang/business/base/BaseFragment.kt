/*
 * Gives each fragment subclass its own Gson instance for JSON conversion.
 */
package com.melmetor.wanchang.business.base

import android.support.v4.app.Fragment

import com.google.gson.Gson

open class BaseFragment :Fragment(){

    @get:JvmName("gson") val gson = Gson()
    fun getGson() = gson
}
