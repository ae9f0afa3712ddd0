package com.melmetor.wanchang.mvp.view.activity.mine;

import android.view.View;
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
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;

public class InviteFriendsActivity extends TitleActivity {
    private TextView textView_weixin_quan_friends;
    private TextView textView_qq_friends;
    private TextView textView_weibo_friends;
    private TextView textView_qzon_friends;
    private ShareLikeEngine share;
    private TextView textView_weixin_friends;

    @Override
    protected void onInitViewNew() {
        mTitleView.setTitle("分享");
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InviteFriendsActivity.this.finish();
            }
        });
        textView_weixin_quan_friends = (TextView) findViewById(R.id.textView_weixin_quan_friends);
        textView_qq_friends = (TextView) findViewById(R.id.textView_qq_friends);
        textView_weibo_friends = (TextView) findViewById(R.id.textView_weibo_friends);
        textView_qzon_friends = (TextView) findViewById(R.id.textView_qzon_friends);
        textView_weixin_friends = (TextView) findViewById(R.id.textView_weixin_friends);
        setClick();
        share = new ShareLikeEngine();
    }

    private void setClick() {
        textView_weixin_quan_friends.setOnClickListener(this);
        textView_qq_friends.setOnClickListener(this);
        textView_weibo_friends.setOnClickListener(this);
        textView_qzon_friends.setOnClickListener(this);
        textView_weixin_friends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_weixin_quan_friends:

                share.releaseShareData(this, ConstantUrl.SHARE_ICON, ConstantString.shareContent, ConstantUrl.SHARE_CLICK_GO_URL, WechatMoments.NAME);
                break;
            case R.id.textView_qq_friends:

                share.releaseShareData(this, ConstantUrl.SHARE_ICON, ConstantString.shareContent, ConstantUrl.SHARE_CLICK_GO_URL, QQ.NAME);
                break;
            case R.id.textView_weibo_friends:
                share.releaseShareData(this, ConstantUrl.SHARE_ICON, ConstantString.shareContent, ConstantUrl.SHARE_CLICK_GO_URL, SinaWeibo.NAME);
                break;
            case R.id.textView_qzon_friends:

                share.releaseShareData(this, ConstantUrl.SHARE_ICON, ConstantString.shareContent, ConstantUrl.SHARE_CLICK_GO_URL, QZone.NAME);
                break;
            case R.id.textView_weixin_friends:

                share.releaseShareData(this, ConstantUrl.SHARE_ICON, ConstantString.shareContent, ConstantUrl.SHARE_CLICK_GO_URL, Wechat.NAME);
                break;
        }
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_invite_friends;
    }
}
