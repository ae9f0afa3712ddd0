/*
 * Binds service entries to tiles, each showing its title and an icon.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.util.PictureUtil

class CompanyCustomAdapter(data: List<ServicesDetail>) : BaseQuickAdapter<ServicesDetail, BaseViewHolder>(R.layout.item_custom, data) {
    override fun convert(helper: BaseViewHolder, item: ServicesDetail) {
        helper.setText(R.id.tv_title, item.title)
        // Ids "5", "6", "7" and "11" get a bundled drawable and ignore the server image. Any other
        // id loads item.image. Matching compares exact strings, so "05" falls to the image URL
        // branch.
        when (item.id) {
            "5" -> {
                PictureUtil.loadImg(R.drawable.ic_company_dingzhi, helper.getView(R.id.iv_img))
            }
            "6" -> {
                PictureUtil.loadImg(R.drawable.ic_company_shencha, helper.getView(R.id.iv_img))
            }
            "7" -> {
                PictureUtil.loadImg(R.drawable.ic_company_qita, helper.getView(R.id.iv_img))
            }
            "11" -> {
                PictureUtil.loadImg(R.drawable.ic_inline, helper.getView(R.id.iv_img))
            }
            else -> {
                PictureUtil.loadImg(item.image, helper.getView(R.id.iv_img))
            }
        }
    }
}
