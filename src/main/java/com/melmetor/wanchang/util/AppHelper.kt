/*
 * Fills chat name and avatar views for a user id, and builds short one-line previews of chat
 * messages. For the current user, the name and avatar come from the profile JSON held by
 * SpManager. For other users, they come from the companion's userMap cache. On a cache miss, an
 * OkGo request is sent and the views are set only inside DataStringCallback.getData, once the
 * reply arrives. Lawyer lookups and company-user lookups both write to the same map, so an entry
 * from either source serves later calls of both view setters.
 */
package com.melmetor.wanchang.util

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatLawyer
import com.melmetor.wanchang.model.ChatMsg
import com.melmetor.wanchang.model.CompanyUser
import com.melmetor.wanchang.model.UserInfo
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import org.json.JSONObject

class AppHelper {
    /**
     * Construction reads APP.instance, so the application object must exist before
     * AppHelper.instance is first touched.
     */
    val notifier: Notifier = Notifier().init(APP.instance as Context)

    companion object {
        @get:JvmName("instance") val instance: AppHelper = AppHelper()
        fun getInstance() = instance
        val gson: Gson = Gson()
        // Shared uid to ChatLawyer cache, not synchronized. This code only adds to it and never
        // replaces an entry with a fresh one, so a changed profile keeps its first cached value.
        val userMap = HashMap<String, ChatLawyer>()
    }

    /**
     * Only warms the cache and returns nothing, so a caller cannot read the result here. Calls
     * made before the first reply arrives each send their own request, since the entry is written
     * only in the callback.
     */
    fun getUserInfo(uid: String) {
        if (userMap[uid] == null) {
            OkGo.get<String>(NetInfo.CHAT_LAWYER)
                    .params("lawyer_id", uid)
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            val lawyer = gson.fromJson(data, ChatLawyer::class.java)
                            userMap[uid] = lawyer
                        }
                    })
        } else {
            userMap[uid]
        }

    }

    /**
     * The branch is chosen by comparing uid with SpManager.currentUid. A match uses locally stored
     * data with no request. Any other uid is treated as a lawyer and looked up through userMap.
     */
    fun setUserInfoData(uid: String, tv: TextView, iv: ImageView) {
        if (uid == SpManager.instance.currentUid) {
            // Gson gives null when the stored JSON is empty, and the next lines handle that case.
            val info = gson.fromJson(SpManager.instance.userInfo, UserInfo::class.java)
            // With no stored profile, the stored mobile number is shown and the avatar view is
            // left as it was.
            tv.text = if (info != null) info.nickname else SpManager.instance.userMobile
            if (info != null) {
                PictureUtil.loadAvatar(info.avatar, iv)
            }
        } else {
            val lawyer = userMap[uid]
            if (lawyer == null) {
                // Until the reply arrives, the views keep whatever they showed before. A failed
                // request leaves them that way and caches nothing.
                OkGo.get<String>(NetInfo.CHAT_LAWYER)
                        .params("lawyer_id", uid)
                        .execute(object : DataStringCallback() {
                            override fun getData(data: String) {
                                val lawyer = gson.fromJson(data, ChatLawyer::class.java)
                                userMap[uid] = lawyer
                                PictureUtil.loadAvatar(lawyer.avatar, iv)
                                tv.text = lawyer.name
                            }
                        })
            } else {
                PictureUtil.loadAvatar(lawyer.avatar, iv)
                tv.text = lawyer.name
            }
        }
    }

    /**
     * Maps message type codes to preview text: "1" is text and shows its content, "2" is an
     * animated emoji, "3" is an image, and "4" is a file. Any other type falls back to the raw
     * content.
     */
    fun opMsgSimpleShow(msg: ChatMsg): String {
        if (msg.type == "1") {
            return msg.content
        } else if (msg.type == "2") {
            return ("[动态表情]")
        } else if (msg.type == "3") {
            return ("[图片]")
        } else if (msg.type == "4") {
            // The attribute must parse as JSON, or the JSONObject constructor throws. optString
            // returns "" when the key is absent. For example, a file name "a.pdf" gives
            // "[文件]a.pdf", and a missing name gives plain "[文件]".
            val name = JSONObject(msg.attribute).optString(Constants.MSG_FILE_NAME)
            if (name != "") {
                return "[文件]$name"
            }
            return ("[文件]")
        }
        return msg.content

    }

    fun setCompanyUserInfoData(uid: String, tv: TextView, iv: ImageView) {
        val lawyer = userMap[uid]
        if (lawyer == null) {
            // A miss fetches the whole company list and scans it, instead of asking for one user.
            OkGo.get<String>(NetInfo.COMPANY_LIST)
                    .execute(object : DataStringCallback() {
                        override fun getData(data: String) {
                            val list: List<CompanyUser> = gson.fromJson(
                                    data, object : TypeToken<List<CompanyUser>>() {}.type)
                            // If no entry matches, the views stay untouched and nothing is cached,
                            // so the next call fetches the list again. The match is stored as a
                            // ChatLawyer with co_username as its name.
                            for (user in list) {
                                if (uid == user.uid) {
                                    val lawyer = ChatLawyer()
                                    lawyer.avatar = user.avatar
                                    lawyer.name = user.co_username
                                    lawyer.id = uid
                                    userMap[uid] = lawyer
                                    PictureUtil.loadAvatar(user.avatar, iv)
                                    tv.text=user.co_username
                                }
                            }
                        }
                    })
        } else {
            PictureUtil.loadAvatar(lawyer.avatar, iv)
            tv.text = lawyer.name
        }
    }
}
