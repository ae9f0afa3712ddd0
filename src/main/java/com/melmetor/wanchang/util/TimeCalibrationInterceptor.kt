/*
 * Runs inside each OkHttp call and reads the reply's Date header before passing the response on
 * unchanged.
 */
package com.melmetor.wanchang.util

import okhttp3.Interceptor
import okhttp3.Response

/** Sets TimeManager from the Date header of every reply. */
class TimeCalibrationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // With no Date header, or one that can't be parsed, the offset stays as it was.
        response.headers().getDate("Date")?.let { TimeManager.getInstance().setServiceTime(it.time) }
        return response
    }
}
