/*
 * Adapts OkGo to the update_app HttpManager interface, so the library's update checks and APK
 * downloads go through OkGo. GET and POST pass the response body string to the library's
 * onResponse or onError. The download method saves the file to path/fileName through FileCallback.
 * It relays start, progress, completion and failure to the library's file callback.
 */
package com.melmetor.wanchang.util

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.vector.update_app.HttpManager
import java.io.File

class UpdateAppHttpUtil : HttpManager {

    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        OkGo.get<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        callBack.onResponse(response?.body())
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // The error body is forwarded and may be null when no response came back
                        // from a server.
                        callBack.onError(response?.body())
                    }

                })
    }

    override fun asyncPost(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        OkGo.post<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        callBack.onResponse(response?.body())
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        callBack.onError(response?.body())
                    }
                })
    }


    override fun download(url: String, path: String, fileName: String, callback: HttpManager.FileCallback) {
        OkGo.get<File>(url)
                .execute(object : FileCallback(path, fileName) {
                    override fun onSuccess(response: Response<File>?) {
                        callback.onResponse(response?.body())
                    }

                    override fun downloadProgress(progress: Progress?) {
                        super.downloadProgress(progress)
                        progress ?: return
                        // The fraction runs from 0 to 1. For example, 5 MB received of 20 MB total
                        // gives 0.25, which is passed along with the total size.
                        callback.onProgress(progress.fraction, progress.totalSize)
                    }

                    override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // onBefore is signalled when OkGo starts the request, before any progress
                        // is reported.
                        callback.onBefore()
                    }

                    override fun onError(response: Response<File>?) {
                        super.onError(response)
                        // Only a fixed message reaches the library, not the exception or response
                        // details.
                        callback.onError("onError")
                    }
                })
    }

}
