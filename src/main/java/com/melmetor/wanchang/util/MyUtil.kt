/*
 * Small checks on strings, network state and process state.
 */
package com.melmetor.wanchang.util

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns

object MyUtil {
    fun isEmail(s: String) = Patterns.EMAIL_ADDRESS.matcher(s).matches()

    /**
     * No active network counts as not connected.
     */
    fun isNetWorkConnected(ctx: Context) =
        (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /**
     * True only when this app's own process is listed with foreground importance; a null list
     * gives false.
     */
    fun isAppRunningForeground(ctx: Context) = (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        ?.any { it.processName == ctx.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND } == true

    fun isHttpUrl(s: String?) = s != null && (s.startsWith("http://") || s.startsWith("https://"))

    /**
     * Unlike isEmp, a blank " " counts as set here.
     */
    fun notNull(s: String?) = !s.isNullOrEmpty()
}
