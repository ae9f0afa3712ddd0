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
        var i = 0
        try {
            val httpParams = request.params
            val parmams = httpParams.urlParamsMap
            i = 0
            for ((_, v) in parmams){
                if (v.isNotEmpty()){
                    i += v[0].toByteArray(Charsets.UTF_8).size
                }
            }
        } catch (e: Exception) {
        }
        val MD5Code = "YOUR_SIGN_SALT$serviceTime${request.method.name}$i"
        val md5 = MD5.hexdigest(MD5Code)
        request.params("sign", md5)

        super.onStart(request)
    }

    override fun onSuccess(response: Response<String>) {

    }


}
