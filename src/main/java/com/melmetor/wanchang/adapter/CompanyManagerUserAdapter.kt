/*
 * Binds each company account to a list row with its name, avatar and a marker when it is the
 * signed-in user. The role label is worked out from the item's position in the adapter's own data
 * list, so the label depends on list order rather than on any field of the account.
 */
package com.melmetor.wanchang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.model.CompanyUser
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager

class CompanyManagerUserAdapter(data: List<CompanyUser>?) : BaseQuickAdapter<CompanyUser, BaseViewHolder>(R.layout.item_com_manager_user, data) {
    /**
     * Runs for every row bind; all visibility is set explicitly in both branches because row views
     * are reused for other items.
     */
    override fun convert(helper: BaseViewHolder, item: CompanyUser) {
        helper.setText(R.id.tv_account_name, item.co_username)
        PictureUtil.loadAvatar(item.avatar, helper.getView(R.id.iv_avatar))
        // setGone(id, true) makes the view visible and false makes it GONE, so the marker appears
        // only for the account whose uid equals the stored current uid.
        if (item.uid == SpManager.getInstance().currentUid) {
            helper.setGone(R.id.tv_now_use, true)
        } else {
            helper.setGone(R.id.tv_now_use, false)
        }
        // The role label is only written when the signed-in account is not a child account;
        // otherwise this block leaves the label untouched.
        if (!APP.getInstance().isChildAccount()) {
            // indexOf uses equality, so an item equal to an earlier one gets that earlier index.
            // Example: the first row is labelled as the parent account, the second as a child
            // account, and rows from the third on hide the label.
            if (data.indexOf(item) == 0) {
                helper.setText(R.id.tv_account_mode, "母账号")
                helper.setGone(R.id.tv_account_mode, true)
            } else if (data.indexOf(item) == 1) {
                helper.setGone(R.id.tv_account_mode, true)
                helper.setText(R.id.tv_account_mode, "子账号")
            } else {
                helper.setGone(R.id.tv_account_mode, false)
            }
        }
    }
}
