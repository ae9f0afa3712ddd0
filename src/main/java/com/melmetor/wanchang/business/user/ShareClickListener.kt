/*
 * Shares the app's introduction page from the user centre. ShareDialog returns the chosen
 * platform, and a Umeng ShareAction sends the page to it.
 */
package com.melmetor.wanchang.business.user

import android.view.View
import com.melmetor.wanchang.R
import com.melmetor.wanchang.callback.OkIntListener
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.widget.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/** 分享: shares the app's introduction page to the platform picked in ShareDialog. */
class ShareClickListener(val ui: UserUI) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick()) return
        val activity = ui.activity!!
        val dialog = ShareDialog(activity)
        dialog.setChooseRolListener(object : OkIntListener {
            override fun onFinish(type: SHARE_MEDIA) {
                // The link is POSTS_INFO with symbol=co_introduce. The title is the app_name
                // string, and the description is a fixed line.
                val web = UMWeb(NetInfo.POSTS_INFO + "?symbol=co_introduce")
                web.setTitle(activity.getString(R.string.app_name))
                web.setDescription("专业律师在线咨询、文书定制与法律服务")
                // EmptyUMShareListener receives the share result.
                ShareAction(activity).setPlatform(type).withMedia(web).setCallback(EmptyUMShareListener()).share()
            }
        })
        dialog.show()
    }
}
