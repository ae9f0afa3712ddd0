/*
 * Final step of an avatar change, shared by UserUI and UserInfoUI. Luban hands over the compressed
 * file, OSS stores it, USER_INFO saves the returned name, and the caller's reload function
 * refreshes the screen.
 */
package com.melmetor.wanchang.business.user

import android.os.Handler
import android.os.Looper
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.ts
import com.melmetor.wanchang.util.OssUtil
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * New avatar: uploads the compressed photo to OSS, saves it as the user's avatar, then reloads the screen.
 */
class CompressCompleteListener(private val reload: () -> Unit) : OnCompressListener {
    /**
     * The secondary constructors bind the loadData of either screen, so the same listener serves
     * both.
     */
    constructor(ui: UserUI) : this(ui::loadData)
    constructor(ui: UserInfoUI) : this(ui::loadData)

    override fun onStart() {}

    override fun onSuccess(file: File) {
        OssUtil.ossUpload(Constants.UPLOADS_AVATAR, file.absolutePath, object : OssUtil.UploadListener {
            override fun onSuccess(name: String) {
                // Only the OSS object name is posted as the avatar. Reload runs only after the
                // server accepts it.
                OkGo.post<String>(NetInfo.USER_INFO).params("avatar", name).execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        ts("修改成功")
                        reload()
                    }
                })
            }

            override fun onProgress(progress: Int, total: Long) {}

            override fun onFailure() = fail()
        })
    }

    /**
     * A compression error ends the flow the same way as a failed upload.
     */
    override fun onError(e: Throwable) = fail()

    private fun fail() {
        // Posted to the main looper so the toast shows on the UI thread, whichever thread reports
        // the failure.
        Handler(Looper.getMainLooper()).post { ts("图片上传失败") }
    }
}
