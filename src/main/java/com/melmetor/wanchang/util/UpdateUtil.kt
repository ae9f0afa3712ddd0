/*
 * Asks the update server for the latest version and passes the reply to the update library.
 * onCheck builds signed GET parameters and starts updateApp. parseJson compares the reported code
 * with the installed versionCode to build an UpdateAppBean. The show flag only decides whether the
 * already-latest toast appears.
 */
package com.melmetor.wanchang.util

import android.app.Activity
import android.os.Environment
import com.melmetor.androidfilemanage.utils.FileUtil
import com.melmetor.wanchang.net.NetInfo
import com.umeng.socialize.sina.helper.MD5
import com.vector.update_app.UpdateAppBean
import com.vector.update_app_kotlin.check
import com.vector.update_app_kotlin.updateApp
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * Entry point for Java callers. The JvmName is needed because the extension below compiles to the
 * same JVM signature, onCheck(Activity, boolean).
 */
@JvmName("onCheckOf") fun onCheck(act: Activity, show: Boolean) = act.onCheck(show)

fun Activity.onCheck(show:Boolean){
    val sdDir = Environment.getExternalStorageDirectory()//获取跟目录
    val targetPath = sdDir.absolutePath
    val params = HashMap<String, String>()
    params["type"] = "1"
    var time = TimeManager.getInstance().serviceTime
    time /= 1000
    params["timestamp"] = time.toString()
    // len is the total character count of the parameter values before sign is added. For example,
    // type "1" plus a ten-digit timestamp gives 11.
    var len = 0
    try {
        for (param in params.values) {
            if (param.length > 0) {
                len += param.length
            }
        }
    } catch (e: Exception) {
    }
    // The sign is the MD5 hex of a fixed prefix, the scaled timestamp, the literal "GET" and len.
    // It must be computed after every other parameter is set.
    val sign = MD5.hexdigest("szcy" + time + "GET" + len)
    params["sign"] = sign
    val url = NetInfo.PUB_VERSION
    val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
    updateApp(url, UpdateAppHttpUtil()) {
        //是否get
        isPost = false
        setParams(params)
        setTargetPath(targetPath)
    }.check {
        onBefore {
        }

        parseJson { json ->
            val response = JSONObject(json)
            // The result field holds a JSON string of its own, so it is parsed a second time.
            val jsonObject = JSONObject(response.optString("result"))

            // An update is offered only when the server code is strictly greater. Server 12
            // against installed 11 gives "Yes"; 11 against 11 gives "No".
            val versionCode = jsonObject.optInt("code")
            // 与当前版本号比较
            val hasUpdate = versionCode > packageInfo.versionCode

            UpdateAppBean()
                    //（必须）是否更新Yes,No
                    .setUpdate(if (hasUpdate) "Yes" else "No")
                    //（必须）新版本号，
                    .setNewVersion(jsonObject.optString("version"))
                    //（必须）下载地址
                    .setApkFileUrl(NetInfo.BASE_IMG+jsonObject.optString("url"))
                    //（必须）更新内容
                    .setUpdateLog(jsonObject.optString("content"))
                    //大小
                    .setTargetSize(FileUtil.FormetFileSize(jsonObject.optString("size").toLong()))
                    //是否强制更新
                    .setConstraint(
                            jsonObject.optInt("force_update") != 0)
        }

        noNewApp {
            if (show){
                toast("当前已经是最新版本了")
            }
        }

        onAfter {
        }
    }
}
