/*
 * Handles the company user list that AvatarClickListener fetches for child accounts: it parses the
 * list and sends the entry whose uid equals the stored current uid, as JSON, to CompanyUserInfoUI.
 */
package com.melmetor.wanchang.business.user

import android.content.Intent

import com.melmetor.wanchang.business.company.CompanyUserInfoUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.CompanyUser
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.SpManager

class CompanyUserListCallback(private val listener: AvatarClickListener) : DataStringCallback() {
    override fun getData(data: String) {
        val list = listener.ui.gson.fromJson<List<CompanyUser>>(data, CompanyUserListType().type)
        for (companyUser in list) {
            if (companyUser.uid == SpManager.instance.currentUid) {
                // Started from the fragment with request code 100; only the first match opens, and
                // with no match nothing opens.
                listener.ui.startActivityForResult(Intent(listener.ui.activity, CompanyUserInfoUI::class.java).putExtra(Constants.EXTRA_DATA, listener.ui.gson.toJson(companyUser)), 100)
                return
            }
        }
    }
}
