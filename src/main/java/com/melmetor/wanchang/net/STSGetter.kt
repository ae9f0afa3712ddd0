/*
 * Supplies temporary OSS credentials to the Alibaba OSS SDK by fetching them synchronously from a
 * token server. getFederationToken builds a GET request signed with the server clock, executes it
 * on the calling thread, reads the body as text, then parses the nested "result" JSON into an
 * OSSFederationToken. Every request, connectivity, body or JSON failure ends in null rather than
 * an exception.
 */
package com.melmetor.wanchang.net

import android.util.Log

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.util.MyUtil
import com.melmetor.wanchang.util.TimeManager
import com.umeng.socialize.sina.helper.MD5

import org.json.JSONException
import org.json.JSONObject

/**
 * The token endpoint defaults to NetInfo.PUB_OSS_TOKEN but can be swapped per instance, for
 * example to point one OSS client at another server.
 */
class STSGetter(private val stsServer: String = NetInfo.PUB_OSS_TOKEN) : OSSFederationCredentialProvider() {

    override fun getFederationToken(): OSSFederationToken? {
        val okHttpRequest: com.lzy.okgo.request.GetRequest<String>
        var responseBody: String?
        try {
            okHttpRequest = OkGo.get(stsServer)
            // The same value is sent as timestamp and fed into the sign below, so both must come
            // from this one call.
            val time = TimeManager.getInstance().serviceTime / 1000
            okHttpRequest.params("timestamp", time)
            // The digest input is the fixed prefix, the time, "GET", then the digit count of the
            // time; for time 1700000000 it ends "1700000000GET10".
            okHttpRequest.params("sign", MD5.hexdigest("szcy" + time + "GET" + time.toString().length))
            val response = okHttpRequest.execute()

            if (!MyUtil.isNetWorkConnected(APP.getInstance().applicationContext))
                return null

            if (!response.isSuccessful)
                throw Exception("Unexpected code $response")

            try {
                // A null body makes the non-null assertion throw, which is caught here and turned
                // into null.
                responseBody = response.body()!!.string()
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        try {
            // "result" holds JSON encoded as a string, so it is parsed twice; if "result" is
            // absent, optString gives "" and the inner parse throws JSONException, ending in null.
            val jsonObjs = JSONObject(JSONObject(responseBody!!).optString("result"))
            val ak = jsonObjs.getString("AccessKeyId")
            val sk = jsonObjs.getString("AccessKeySecret")
            val token = jsonObjs.getString("SecurityToken")
            val expiration = jsonObjs.getString("Expiration")
            return OSSFederationToken(ak, sk, token, expiration)
        } catch (e: JSONException) {
            Log.e("GetSTSTokenFail", e.toString())
            e.printStackTrace()
        }

        return null
    }

}
