package com.melmetor.wanchang.mvp.view.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.engine.huanxin.HyEngine;
import com.melmetor.wanchang.engine.jpush.JpushEngine;
import com.melmetor.wanchang.mvp.view.activity.base.BaseActivity;
import com.melmetor.wanchang.mvp.view.activity.message.SystemMessageActivity;
import com.melmetor.wanchang.mvp.view.activity.message.chat.ChatActivity;
import com.melmetor.wanchang.mvp.view.fragment.base.BaseFragment;
import com.melmetor.wanchang.mvp.view.fragment.home.HomeFragment;
import com.melmetor.wanchang.mvp.view.fragment.hot.HotFragment;
import com.melmetor.wanchang.mvp.view.fragment.message.MessageFragment;
import com.melmetor.wanchang.mvp.view.fragment.mine.MineFragment;
import com.melmetor.wanchang.mvp.view.widget.my_alterdialog.ArshowContextUtil;
import com.melmetor.wanchang.utlis.AppManager;
import com.melmetor.wanchang.utlis.Preference;
import com.melmetor.wanchang.utlis.VersionCheckUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, MessageFragment.OnUpdataMessageCountListener {


    private FrameLayout mFl_main_fragment;
    private RadioGroup mRg_main_bottom;
    private List<BaseFragment> mFragmentList;
    private int[] selectResourceid = {
            R.mipmap.home_select, R.mipmap.hot_select, R.mipmap.message_select, R.mipmap.mine_select
    };
    private int[] defaultResourceid = {
            R.mipmap.home_notselect, R.mipmap.hot_notselect, R.mipmap.message_notselect, R.mipmap.mine_notselect
    };
    private int mBottomTextCount;
    private HomeFragment mHomeFragment;
    private MessageFragment mMessageFragment;
    private int cunrrentPosition = 0;
    private TextView mTv_message_count;
    private long exitTime;
    private String fromWhere = "";
    public static int unreadMsgCount;
    int systemMessageCount = 0;
    public static String MAINMESSAGELIST_FLAG;
    public static String MAINMESSAGELIST_ID;
    private EMMessageListener mMessageListener;

    @Override
    protected void onInitData() {

        if (!TextUtils.isEmpty(MAINMESSAGELIST_FLAG)) {
            JpushEngine.startActivity(this, SystemMessageActivity.class);
            MAINMESSAGELIST_FLAG = null;
        }

        VersionCheckUtil.checkVersion(this, this);
        HyEngine.login(this, Preference.get("id", ""), false, "", null);
    }

    @Override
    protected void onInitView() {
        mTv_message_count = (TextView) findViewById(R.id.tv_message_count);
        mFl_main_fragment = (FrameLayout) findViewById(R.id.fl_main_fragment);
        mRg_main_bottom = (RadioGroup) findViewById(R.id.rg_main_bottom);
        mRg_main_bottom.setOnCheckedChangeListener(this);
        mBottomTextCount = mRg_main_bottom.getChildCount();
        iniListener();
        initFragments();

        /**
         * 注册全局消息监听，在onDestroy中移除
         */
        mMessageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                Log.d("LOGCAT", "Main:onMessageReceived");
                if (AppManager.getAppManager().currentActivity() instanceof ChatActivity) {

                } else {
                    unreadMsgCount = HyEngine.getUnReadMsgCount();
                    if (mMessageFragment != null && mMessageFragment.isAdded()) {
                        mMessageFragment.onMsgReceiveRefresh();
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
                Log.d("LOGCAT", "Main:onCmdMessageReceived");
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执
                Log.d("LOGCAT", "Main:onMessageRead");
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
                //收到已送达回执
                Log.d("LOGCAT", "Main:onMessageDelivered");
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                //消息被撤回
                Log.d("LOGCAT", "Main:");
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
                Log.d("LOGCAT", "Main:onMessageChanged");
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
    }

    private void iniListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMessagePoint();
    }

    private void initFragments() {
        mFragmentList = new ArrayList<>();
        mHomeFragment = new HomeFragment();
        mFragmentList.add(mHomeFragment);
        mMessageFragment = new MessageFragment();
        mMessageFragment.setOnUpdataMessageCountListener(this);
        mFragmentList.add(new HotFragment());
        mFragmentList.add(mMessageFragment);//消息Fragment
        mFragmentList.add(new MineFragment());

        FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentList.size(); i++) {
            fragmentTransaction.add(R.id.fl_main_fragment, mFragmentList.get(i), mFragmentList.get(i).getClass().getName());
        }
        fragmentTransaction.commit();
        swtichToFragment(mRg_main_bottom.getChildAt(0), null);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    //主页面切换fragment方法
    private void switchPager(int index, Bundle bundle) {
        cunrrentPosition = index;
        if (index < 0 || index >= mFragmentList.size()) {
            index = 0;
        }
        hideOther(index);
        BaseFragment fragment = mFragmentList.get(index);
        fragment.setBundle(bundle);
        mSupportFragmentManager.beginTransaction().show(fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            fromWhere = intent.getStringExtra(ConstantString.FROM_WHERE);
        }
    }

    private void hideOther(int index) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i != index) {
                mSupportFragmentManager.beginTransaction().hide(mFragmentList.get(i)).commit();
            }
        }
    }

    /**
     * 设置各个按钮的 的样式不同
     */
    private void setOtherStyle(View view) {
        for (int i = 0; i < mBottomTextCount; i++) {
            RadioButton childAt = (RadioButton) mRg_main_bottom.getChildAt(i);
            if (view == childAt) {
                view.setEnabled(false);
            } else {
                childAt.setEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                childAt.setCompoundDrawablesWithIntrinsicBounds(0
                        , (view == childAt) ? selectResourceid[i] : defaultResourceid[i]
                        , 0, 0);
            } else {
                childAt.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable((view == childAt) ? selectResourceid[i] : defaultResourceid[i]),
                        null, null);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (Preference.get(ConstantString.USERID, "").equals("")) {
            }
        } catch (Exception e) {

        }

        try {
            if (ConstantString.FROM_LOGIN.equals(fromWhere)) {
                ((RadioButton) mRg_main_bottom.getChildAt(0)).setChecked(true);
                fromWhere = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            // 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
            if (System.currentTimeMillis() - exitTime > 2000) {
                ArshowContextUtil.toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View view = group.findViewById(checkedId);
        swtichToFragment(view, null);
    }

    void swtichToFragment(View view, Bundle bundle) {
        setOtherStyle(view);//切换按钮图片样式
        switchPager(mRg_main_bottom.indexOfChild(view), bundle);//切换页面
    }


    @Override
    public void onUpdataMessageCount(String  messageCount) {
        try {
            systemMessageCount =Integer.parseInt(messageCount) ;
        } catch (Exception e) {
        }
        Log.d("LOGCAT","未读消息数量"+unreadMsgCount);
        unreadMsgCount = HyEngine.getUnReadMsgCount();
        setMessagePoint();
    }

    private void setMessagePoint() {
        int totalCount = unreadMsgCount+systemMessageCount;

        if (totalCount > 0) {
            mTv_message_count.setVisibility(View.VISIBLE);
            if (totalCount > 99) {
                mTv_message_count.setText("99");
            } else {
                mTv_message_count.setText(totalCount + "");
            }
        } else {
            mTv_message_count.setText("0");
            mTv_message_count.setVisibility(View.GONE);
        }

    }
}
