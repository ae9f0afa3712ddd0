/*
 * Keeps the last screen registered under each name through a weak reference, so the map never
 * keeps an Activity alive.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import java.lang.ref.WeakReference

/** Open screens by name. */
object ActivityUtil {
    private val uis = HashMap<String, WeakReference<Activity>>()

    fun pushUI(name: String, act: Activity) {
        // A second push under the same name replaces the first.
        uis[name] = WeakReference(act)
    }
}
