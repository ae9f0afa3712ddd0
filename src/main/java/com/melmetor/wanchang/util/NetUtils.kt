/*
 * Network checks callable from Java as static methods.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    @JvmStatic fun hasNetwork(ctx: Context) = MyUtil.isNetWorkConnected(ctx)

    /**
     * True only for an active, connected Wi-Fi network; mobile data gives false.
     */
    @JvmStatic fun isWifiConnected(ctx: Context) = (ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
}
