/*
 * Builds a full-screen popup of share targets and shows it over the activity's decor view as soon
 * as the constructor runs. Tapping a target hands the stored icon URL, text and link, plus that
 * platform's name constant, to the ShareLikeEngine, and the popup stays open. The dismiss entry
 * only closes the popup. The three share values start as defaults set at the end of the
 * constructor. setShareData can replace them later, and it falls back to the default for each
 * argument that is null.
 */
package com.melmetor.wanchang.mvp.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.engine.ShareLikeEngine;

public class MyPopShareWindow implements View.OnClickListener {



    private Activity activity;
    private Context context;
    /**
     * Engine that performs the actual share; onClick passes it the activity and the current share
     * values on every platform tap.
     */
    private ShareLikeEngine share;
    View contentView;
    PopupWindow popupWindow;
    private TextView textView_dismiss_pop;
    private TextView textView_weixin_quan_friends;
    private TextView textView_qq_friends;
    private TextView textView_weibo_friends;
    private TextView textView_qzon_friends;
    private TextView textView_weixin_friends;


    /**
     * Creating an instance displays the popup at once, because showAtLocation is called here
     * before the views are looked up. The lookups still work because contentView is already
     * inflated at that point.
     */
    public MyPopShareWindow(ShareLikeEngine share, Activity activity) {
        this.activity = activity;
        this.share = share;
        contentView = View.inflate(activity, R.layout.pop_share_window, null);
        popupWindow = new PopupWindow(contentView);
        // Turning clipping off keeps the match-parent window from being clamped to the screen
        // area.
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, such as the back key, while it is
        // showing.
        popupWindow.setFocusable(true);
        // Anchored to the decor view and centered with zero offsets, so the full-screen window
        // covers the whole activity.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        textView_dismiss_pop = ( TextView ) contentView.findViewById( R.id.textView_dismiss_pop );
        textView_weixin_quan_friends = ( TextView ) contentView.findViewById( R.id.textView_weixin_quan_friends );
        textView_qq_friends = ( TextView ) contentView.findViewById( R.id.textView_qq_friends );
        textView_weibo_friends = ( TextView ) contentView.findViewById( R.id.textView_weibo_friends );
        textView_qzon_friends = ( TextView ) contentView.findViewById( R.id.textView_qzon_friends );
        textView_weixin_friends = ( TextView ) contentView.findViewById( R.id.textView_weixin_friends );
        // Listeners are attached before the defaults are set. No tap can be handled until the
        // constructor has returned, so the order does not matter here.
        setClick();
        //最初的默认值
        setShareData(null,null,null);
    }
    private void setClick() {
        textView_dismiss_pop.setOnClickListener( this );
        textView_weixin_quan_friends.setOnClickListener( this );
        textView_qq_friends.setOnClickListener( this );
        textView_weibo_friends.setOnClickListener( this );
        textView_qzon_friends.setOnClickListener( this );
        textView_weixin_friends.setOnClickListener( this );

    }

    /**
     * These are the share values read by onClick. They are never null once the constructor has
     * finished, because setShareData replaces each null argument with a constant.
     */
    private String iconUrl;
    private String content;
    private String clickGoToUrl;

    @Override
    public void onClick(View v) {
        // Each of the five share cases passes the same three stored values and differs only in the
        // platform NAME constant; the dismiss case is the only one that closes the popup.
        switch ( v.getId() ){

            case R.id.textView_weixin_quan_friends:
                //朋友圈
                share.releaseShareData(activity,iconUrl,content,clickGoToUrl, WechatMoments.NAME);
                break;
            case R.id.textView_qq_friends:
                share.releaseShareData(activity,iconUrl,content,clickGoToUrl,QQ.NAME);
                break;
            case R.id.textView_weibo_friends:
                share.releaseShareData(activity,iconUrl,content,clickGoToUrl,SinaWeibo.NAME);
                break;
            case R.id.textView_qzon_friends:
                share.releaseShareData(activity,iconUrl,content,clickGoToUrl, QZone.NAME);
                break;
            case R.id.textView_weixin_friends:
                share.releaseShareData(activity,iconUrl,content,clickGoToUrl, Wechat.NAME);
                break;
            case R.id.textView_dismiss_pop:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 通过该方法更新数据。
     */
    public void setShareData(String iconUrl, String content, String clickGoToUrl){
        // Each field is defaulted on its own and previous custom values are not kept. For example,
        // setShareData("u", null, null) stores "u" but resets the content and link to their
        // defaults.
        if(iconUrl!=null){
            this.iconUrl = iconUrl;
        }else{
            this.iconUrl = ConstantUrl.SHARE_ICON;
        }
        if(content!=null){
            this.content = content;
        }else{
            this.content = ConstantString.shareContent;
        }
        if(clickGoToUrl!=null){
            this.clickGoToUrl = clickGoToUrl;
        }else {
            this.clickGoToUrl = ConstantUrl.SHARE_CLICK_GO_URL;

        }



    }
}
