/*
 * Every Umeng share callback is a no-op, so passing this listener to a share call leaves start,
 * result, error and cancel without any effect.
 */
package com.melmetor.wanchang.business.user

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 友盟分享监听器
 */

class EmptyUMShareListener : UMShareListener {
    override fun onStart(share_media: SHARE_MEDIA?) {
    }

    override fun onResult(share_media: SHARE_MEDIA?) {

    }

    override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {

    }

    override fun onCancel(share_media: SHARE_MEDIA?) {

    }
}
