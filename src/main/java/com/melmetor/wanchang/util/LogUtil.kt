/*
 * Writes to Logcat at error level, under the tag wanchang unless another is given.
 */
package com.melmetor.wanchang.util

import android.util.Log

object LogUtil {
    @JvmStatic fun e(msg: String?) = e("wanchang", msg)
    /**
     * A null msg becomes the text "null", so it is still logged.
     */
    @JvmStatic fun e(tag: String?, msg: Any?) { Log.e(tag, msg.toString()) }
}
