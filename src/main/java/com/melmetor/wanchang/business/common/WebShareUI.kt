/*
 * Shows a web page in a WebView and lets the user share that page through the Umeng share SDK.
 * onCreate copies the share title, image, description, URL and page title from the launching
 * intent into fields. The same shareUrl is both loaded in the WebView and sent as the shared link.
 * The title bar's right button opens ShareDialog, and the platform picked there drives one
 * ShareAction. Extras must be read before initWeb runs, since it loads shareUrl.
 */
package com.melmetor.wanchang.business.common

import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melmetor.wanchang.R
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.OkIntListener
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.isEmp
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.util.LogUtil
import com.melmetor.wanchang.widget.ShareDialog
import com.melmetor.wanchang.widget.TitleBar
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_web.*

class WebShareUI : BaseUI() {
    // Set once in onCreate and read later by the right-button listener and the dialog callback.
    var shareTitle: String=""
    var shareImg: String=""
    var shareContent: String=""
    var shareUrl: String=""
    var title: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareTitle = intent.getStringExtra("shareTitle")
        shareImg = intent.getStringExtra("shareImg")
        shareContent = intent.getStringExtra("shareContent")
        shareUrl = intent.getStringExtra("shareUrl")
        LogUtil.e("tag",shareImg)
        title = intent.getStringExtra(Constants.TITLE)
        // The layout must be set before tb_web and webview are touched, since both come from it.
        setContentView(R.layout.activity_web)
        tb_web.setTitle(title)
        tb_web.setLeftLayoutClickListener {
            finish()
        }
        tb_web.setRightLayoutClickListener {
            // When isFastClick() reports true the tap is dropped, so rapid taps do not stack
            // dialogs.
            if(isFastClick()){
                return@setRightLayoutClickListener
            }
            // shareContent is not checked, so an empty description still allows sharing.
            if (isEmp(shareUrl) || isEmp(shareImg) || isEmp(shareTitle)){
                return@setRightLayoutClickListener
            }
            showShareDialog()
        }
        initWeb()
    }

    // The dialog only hands back a SHARE_MEDIA; all other share data comes from this activity's
    // fields.
    private fun showShareDialog() {
        val dialog = ShareDialog(this)
        dialog.setChooseRolListener(object : OkIntListener {
            override fun onFinish(type: SHARE_MEDIA) {
                LogUtil.e("tag",shareImg)
                // The one shareImg URL serves as both the image and its own thumbnail, and that
                // image then becomes the web card's thumbnail.
                val image = UMImage(this@WebShareUI, shareImg)//网络图片
                image.setThumb(
                    UMImage(
                        this@WebShareUI,
                        shareImg
                    )
                )  //缩略图
                val web = UMWeb(shareUrl)
                web.setTitle(shareTitle)//标题
                web.setThumb(image)  //缩略图
                web.setDescription(shareContent)//描述
                // All four listener callbacks are empty, so success, failure and cancel are not
                // reported on this screen.
                ShareAction(this@WebShareUI)
                    .setPlatform(type)
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                        override fun onResult(p0: SHARE_MEDIA?) {
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                        }

                    }).share();
            }
        })
        dialog.show()
    }

    private fun initWeb() {
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.allowContentAccess = true
        webview.settings.setAppCacheEnabled(false) // 启用或禁用缓存
        webview.settings.builtInZoomControls = false //显示放大缩小
        webview.settings
            .layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview.settings.useWideViewPort = true
        webview.settings.domStorageEnabled = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.blockNetworkImage = false
        webview.settings.domStorageEnabled = true
        // The UA is read before the suffix is added, so a UA "X" becomes "X; android/wanchang".
        var oldUserAgent = webview.settings.userAgentString  // UA获取
        // Only above API 21; on those devices an https page may not load http resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webview.settings.blockNetworkImage = false
        webview.settings.userAgentString = oldUserAgent + "; " + "android/wanchang"  //  UA设置
        webview.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?) {
                // On a load error of the page itself, stop the page, step back if there is history,
                // then show about:blank; a failed image, script or icon leaves the page as it is.
                // Each throwing call is caught on its own so the later steps still run.
                if (view != null && request?.isForMainFrame == true) {
                    try {
                        view.stopLoading()
                    } catch (e: Exception) {
                    }
                    try {
                        view.clearView()
                    } catch (e: Exception) {
                    }
                    if (view.canGoBack()) {
                        view.goBack()
                    }
                    view.loadUrl("about:blank")
                }
                super.onReceivedError(view, request, error)
            }

            // Every navigation is loaded into this same WebView, and returning true stops WebView
            // from handling the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view?.loadUrl((request?.url).toString())
                } else {
                    view?.loadUrl(request?.toString())
                }
                return true
            }

            // Defers to the default WebViewClient handling, which cancels the load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }
        }
        // The first page shown is the link being shared.
        webview.loadUrl(shareUrl)
        // Returning true consumes the long press, so WebView's own long-press handling, such as
        // text selection, does not start.
        webview.setOnLongClickListener {
            // 禁止长按
            true
        }

    }
}
