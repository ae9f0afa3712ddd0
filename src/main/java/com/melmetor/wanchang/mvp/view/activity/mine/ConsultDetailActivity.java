package com.melmetor.wanchang.mvp.view.activity.mine;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.mine.ConsultDetailBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;
import com.melmetor.wanchang.mvp.view.widget.loading.ZProgressHUD;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ConsultDetailActivity extends TitleActivity implements OKHttpUIUpdataListener {
    private String id;
    private WebView webview_message;
    private String type;
    private String title_name;
    private ZProgressHUD zpro;
    private OKHttpRequestModel model;
    private String content;
    private String mTitle;
    private String mContent;
    private String mConf_url;

    @Override
    protected void onInitViewNew() {
        id = getIntent().getStringExtra("id");
        mTitle = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");
        mConf_url = getIntent().getStringExtra("conf_url");
        zpro = new ZProgressHUD(this);
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setTitle(mTitle);
        } else {
            mTitleView.setTitle("资讯详情");
        }
        webview_message = (WebView) findViewById(R.id.webview_message);
        webview_message.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview_message.getSettings().setJavaScriptEnabled(true);
        webview_message.getSettings().setDefaultTextEncodingName("UTF-8");
        webview_message.getSettings().setUseWideViewPort(true);
        webview_message.getSettings().setLoadWithOverviewMode(true);
        webview_message.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                zpro.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                zpro.show();
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onInitData() {
        if (!TextUtils.isEmpty(mContent)) {
            webview_message.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            webview_message.loadDataWithBaseURL(null,mContent, "text/html","utf-8",null);
        } else if (!TextUtils.isEmpty(mConf_url)) {
            webview_message.loadUrl(mConf_url);
        } else if (mTitle != null && mTitle.contains("资讯")) {
            webview_message.loadUrl(ConstantUrl.ZxInfoUrl + "?id=" + id);
        } else if (mTitle != null && mTitle.contains("案例")) {
            webview_message.loadUrl(ConstantUrl.caseInfo + "?id=" + id);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message_system_detail;
    }

    @Override
    public void onSuccess(Object data, int requestID) {
        if (data instanceof ConsultDetailBean) {
            ConsultDetailBean detailBean = (ConsultDetailBean) data;
            mTitleView.setTitle(detailBean.getO().getTitle());
            webview_message.loadDataWithBaseURL(null, detailBean.getO().getContent() , "text/html","utf-8",null);
        }
    }

    @Override
    public void onError(Call call, Exception e, int requestID) {

    }

    @Override
    public void onFailure(C_CodeBean codeBean) {

    }

    public void getData() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }
        model.okhHttpPost(ConstantUrl.getInfo, map, new ConsultDetailBean());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    private void destroyWebView() {
        if (webview_message != null) {
            ViewParent parent = webview_message.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview_message);
            }
            webview_message.stopLoading();
            webview_message.getSettings().setJavaScriptEnabled(false);
            webview_message.clearHistory();
            webview_message.clearView();
            webview_message.removeAllViews();
            try {
                webview_message.destroy();
            } catch (Throwable ex) {

            }
            webview_message = null;
        }

    }
}
