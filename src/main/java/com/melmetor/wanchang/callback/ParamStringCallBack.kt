/*
 * Base for the string callbacks here: signs each request before it starts by adding timestamp and
 * sign parameters, and leaves onSuccess empty.
 */
package com.melmetor.wanchang.callback

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.melmetor.wanchang.util.TimeManager
import com.umeng.socialize.sina.helper.MD5

open class ParamStringCallBack : StringCallback() {
    override fun onStart(request: Request<String, out Request<*, *>>) {
        val timeManager = TimeManager.getInstance()
        val serviceTime = timeManager.serviceTime / 1000
        request.params("timestamp", serviceTime)
        var length = 0
        try {
            val httpParams = request.params
            val urlParams = httpParams.urlParamsMap
            length = 0
            // Only the first value of each key counts, measured in UTF-8 bytes, so a key with
            // several values adds only its first; any failure leaves length at 0.
            for ((_, v) in urlParams){
                if (v.isNotEmpty()){
                    length += v[0].toByteArray(Charsets.UTF_8).size
                }
            }
        } catch (e: Exception) {
        }
        val signText = "YOUR_SIGN_SALT$serviceTime${request.method.name}$length"
        val md5 = MD5.hexdigest(signText)
        request.params("sign", md5)

        super.onStart(request)
    }

    override fun onSuccess(response: Response<String>) {

    }


}
