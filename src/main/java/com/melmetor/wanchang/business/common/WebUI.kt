/*
 * Shows in-app web content chosen by two intent extras, a target and a toolbar title. onCreate
 * stores both and sets up the toolbar, then initWeb configures the WebView and picks what to load.
 * Fixed keywords map to the posts endpoint with a matching symbol query and an Authorization
 * header holding the stored token. For "help", HTML passed in an extra can be shown directly. Any
 * other value is loaded as an address, and the token is sent only when isAppHost matches its host
 * to the API or image host.
 */
package com.melmetor.wanchang.business.common

import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.util.SpManager
import kotlinx.android.synthetic.main.activity_web.*

class WebUI : BaseUI() {
    // Holds either one of the keywords matched in initWeb or a full address.
    var url = ""
    var title=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        tb_web.setRightLayoutVisibility(View.INVISIBLE)
        // Must be assigned before initWeb runs, because the when block there reads url.
        url = intent.getStringExtra(Constants.EXTRA_DATA)
        title= intent.getStringExtra(Constants.TITLE)
        // The toolbar's left area closes the screen; there is no in-page back handling.
        tb_web.setLeftLayoutClickListener {
            finish()
        }
        tb_web.setTitle(title)
        initWeb()
    }
    private fun initWeb() {
        // All settings are applied before anything is loaded, so the first page already uses them.
        webview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
            setAppCacheEnabled(false)
            builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            useWideViewPort = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            blockNetworkImage = false
            domStorageEnabled = true
            //设置UA
            userAgentString = "$userAgentString; android/wanchang"
            // mixedContentMode only exists from API 21, so older devices skip this setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0
                mixedContentMode =
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        webview.webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only a failed page is cleared, not a failed image, script or icon inside it. Each
                // cleanup call is wrapped separately so a failure in one still lets the rest run;
                // ending on about:blank stops the failed page from staying visible.
                if (view != null && request?.isForMainFrame == true) {
                    try {
                        view.stopLoading()
                    } catch (e: Exception) {
                    }
                    try {
                        view.clearView()
                    } catch (e: Exception) {
                    }
                    if (view.canGoBack()) view.goBack()
                    view.loadUrl("about:blank")
                }
                super.onReceivedError(view, request, error)
            }

            // Loading the target here and returning true keeps every link navigation inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // request.url needs API 21; below that, the request object's own string form is
                // passed to loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view?.loadUrl(request?.url.toString())
                } else {
                    view?.loadUrl(request?.toString())
                }
                return true
            }

            // The SSL error is passed to the base class unchanged.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }
        }
        // For example, url "member" loads POSTS_INFO with "?symbol=member" and sends the stored
        // token as the Authorization header.
        when (url) {
            "agree" -> {
                val map = hashMapOf<String, String>()
                map["Authorization"] = SpManager.getInstance().token
                webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=agree", map)
            }
            "member" -> {
                val map = hashMapOf<String, String>()
                map["Authorization"] = SpManager.getInstance().token
                webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=member", map)
            }
            "about" -> {
                val map = hashMapOf<String, String>()
                map["Authorization"] = SpManager.getInstance().token
                webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=about", map)
            }
            "help" -> {
                // Ready-made help HTML takes priority; the server copy is fetched only when this
                // extra is absent.
                val data = intent.getStringExtra("help")
                if (data != null) {
                    LogUtil.e("tag", data)
                    // Root-relative image paths get the image host prepended, so src="/a.png"
                    // becomes src="<BASE_IMG>/a.png". Without this they would not resolve, because
                    // the base URL given below is null.
                    val html=data.replace(
                        "src=\"/",
                        "src=\"${NetInfo.BASE_IMG}/"
                    )
                    LogUtil.e("tag",html)
                    // Loading with a null base URL gives the page no origin, so relative links in
                    // it have no host to resolve against.
                    webview.loadDataWithBaseURL(
                        null, html,
                        "text/html", "UTF-8", null
                    )
                } else {
                    val map = hashMapOf<String, String>()
                    map["Authorization"] = SpManager.getInstance().token
                    webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=help", map)
                }
            }
            "qy_member" ->{
                val map = hashMapOf<String, String>()
                map["Authorization"] = SpManager.getInstance().token
                webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=qy_member", map)
            }
            "qy_child" ->{
                val map = hashMapOf<String, String>()
                map["Authorization"] = SpManager.getInstance().token
                webview.loadUrl("${NetInfo.POSTS_INFO}?symbol=qy_child", map)
            }
            else -> {
                val map = hashMapOf<String, String>()
                // Third-party addresses get an empty header map, so the token never leaves the
                // app's own hosts.
                if (isAppHost(url)) {
                    map["Authorization"] = SpManager.getInstance().token
                }
                webview.loadUrl(url,map)
            }
        }

        webview.setOnLongClickListener {
            true//返回true,长按时不会弹出复制粘贴按钮
        }
    }

    // Compares only the host part and ignores case, scheme, port and path. An input without a
    // scheme, such as "agree", parses with a null host and returns false.
    private fun isAppHost(target: String): Boolean {
        val host = Uri.parse(target).host ?: return false
        val apiHost = Uri.parse("${NetInfo.POSTS_INFO}").host
        val imgHost = Uri.parse("${NetInfo.BASE_IMG}").host
        return host.equals(apiHost, ignoreCase = true) || host.equals(imgHost, ignoreCase = true)
    }
}
