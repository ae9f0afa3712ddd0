/*
 * Shows one image per string item, loading it through OssUtil, and opens an ImgDialog with the
 * same string when that image is tapped.
 */
package com.melmetor.wanchang.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.util.OssUtil
import com.melmetor.wanchang.widget.ImgDialog

class SimImgAdapter(act: Activity,data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_image, data) {
    var mAct: Activity = act

    override fun convert(helper: BaseViewHolder, item: String) {
        // The Activity kept in mAct goes to the loader, while the click dialog below is built from
        // the base adapter's mContext.
        OssUtil.getImg(mAct,item,helper.getView<ImageView>(R.id.iv_img))
        helper.setOnClickListener(R.id.iv_img,object :View.OnClickListener{
            override fun onClick(v: View?) {
                ImgDialog(mContext).showImg(item)
            }
        })
    }

}
