/*
 * Callback reporting completion with an Umeng SHARE_MEDIA share platform value.
 */
package com.melmetor.wanchang.callback

import com.umeng.socialize.bean.SHARE_MEDIA

interface OkIntListener {
    fun onFinish(type: SHARE_MEDIA)
}
