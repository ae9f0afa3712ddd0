/*
 * Drives the account sign-up screen: it binds the views from the layout, validates the phone,
 * password and code fields, and posts two requests, one to send a verification code and one to
 * register. The activity is the click, text-watch and HTTP listener for all of them. A code
 * request must succeed first, because its response fills verify_id, and the register request
 * cannot go out while verify_id is empty. Every way out of the screen sets result 10000 with a
 * FROM_WHERE extra, so the caller can tell a completed registration from a cancelled one.
 */
package com.melmetor.wanchang.mvp.view.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.listener.IntelligentTextWatcher;
import com.melmetor.wanchang.listener.weakreferences.TextWatcherAdapterInterface;
import com.melmetor.wanchang.mvp.beans.BaseBean;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.login.SendCodeBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.presense.login.SendCodePresense;
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;
import com.melmetor.wanchang.mvp.view.widget.my_edittext.MyEditTextView;
import com.melmetor.wanchang.utlis.CommonUtils;
import com.melmetor.wanchang.utlis.MD5Util;
import com.melmetor.wanchang.utlis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Description:注册界面
 */
public class RegisterActivity extends TitleActivity implements TextWatcherAdapterInterface, OKHttpUIUpdataListener<BaseBean> {
    /*****
     * 侦听输入框变化
     ****/
    private IntelligentTextWatcher mRegsitPhoneTextWatcher;
    /**
     * Starts the code countdown after a successful code request.
     */
    private Button mBt_send_checkcode;
    private MyEditTextView et_retist_psw;
    private Button mBt_regist;
    private View mRl_clean_input_phone;
    private TextView textView_userRule;
    /**
     * Agreement to the user rules; it starts checked and is flipped by both the rules row and its
     * check image.
     */
    private boolean IS_AGREE = true;
    private IntelligentTextWatcher mRegsitPasswordTextWatcher;
    /**
     * phone, password and checkcode hold a snapshot of the inputs, refreshed by getInputData at
     * the start of each send or register click.
     */
    private String phone;
    private String password;
    private String checkcode;
    private MyEditTextView mEt_checkcode;
    private MyEditTextView mEt_retist_phone;
    private TextView textView_gotoLogin;//去登陆
    private LinearLayout linearlayout_rules;
    private ImageView imageView_is_agree;
    private String invitation_code;
    private ImageView imageView_back_register;

    /**
     * Must run after the views are found in onInitViewNew, since every listener is attached to a
     * view found there.
     */
    private void iniListener() {
        textView_userRule.setOnClickListener(this);
        linearlayout_rules.setOnClickListener(this);
        mRl_clean_input_phone.setOnClickListener(this);
        mBt_send_checkcode.setOnClickListener(this);
        mBt_regist.setOnClickListener(this);
        // The watcher carries the phone field's id, so afterTextChanged can switch on it.
        mRegsitPhoneTextWatcher = new IntelligentTextWatcher(mEt_retist_phone.getId(), this);
        mEt_retist_phone.addTextChangedListener(mRegsitPhoneTextWatcher);
        imageView_is_agree.setOnClickListener(this);
        textView_gotoLogin.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_regist;
    }

    @Override
    protected void onInitData() {
        // Underlines the go-to-login text.
        textView_gotoLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onInitViewNew() {
        mTitleView.setTitle("注册");
        mTitleView.setTitle_textColor(getResources().getColor(R.color.font_grey));
        imageView_back_register=(ImageView)findViewById(R.id.imageView_back_register);
        textView_gotoLogin=(TextView)findViewById(R.id.textView_gotoLogin);
        textView_userRule = (TextView) findViewById(R.id.textView_userRule);
        linearlayout_rules = (LinearLayout) findViewById(R.id.linearlayout_rules);
        imageView_is_agree = (ImageView) findViewById(R.id.imageView_is_agree);
        mEt_retist_phone = (MyEditTextView) findViewById(R.id.et_retist_phone);//输入电话号码
        mEt_checkcode = (MyEditTextView) findViewById(R.id.et_checkcode);//输入验证码
        mBt_send_checkcode = (Button) findViewById(R.id.bt_send_checkcode);
        mBt_regist = (Button) findViewById(R.id.bt_regist);
        mRl_clean_input_phone = findViewById(R.id.rl_clean_input_phone);
        et_retist_psw = (MyEditTextView) findViewById(R.id.et_retist_psw);
        iniListener();
        // Hides the shared title bar; the layout's own back image at imageView_back_register
        // serves instead.
        mTitleView.getView().setVisibility(View.GONE);
        imageView_back_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves through the same result as the go-to-login link, marked
                // REGSTE_FAILED.
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra(ConstantString.FROM_WHERE, ConstantString.REGSTE_FAILED);
                setResult(10000, intent);
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(int editTextId, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(int editTextId, CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(int editTextId, Editable s) {
        switch (editTextId) {
            case R.id.et_retist_phone:// 更新"手机号"的界面提示
                // Shows the clear-phone button only while the field has text: "" gives GONE, "138"
                // gives VISIBLE.
                int visibility = TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE;
                // Sets visibility only when it changes, so typing more characters does not repeat
                // the call.
                if (mRl_clean_input_phone.getVisibility() != visibility) {
                    mRl_clean_input_phone.setVisibility(visibility);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEt_retist_phone != null) {
            // Only clears this field's reference; the watcher stays added to the phone field.
            mRegsitPhoneTextWatcher = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns result code 100 closes this one as well.
        if (resultCode == 100) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_checkcode:
                /**** 获取输入框内容 ****/
                getInputData();
                Map<String, String> mapSendCode = new HashMap<String, String>();
                // getText().toString() never gives null, so comparing with "" is the empty check;
                // a non-empty number must also pass CommonUtils.isMobileNO.
                if (phone.equals("")) {
                    ToastUtil.showToast(RegisterActivity.this, R.string.edittext_login_input_id_input_rule_input_nothing);
                    return;
                } else if (!CommonUtils.isMobileNO(phone)) {
                    ToastUtil.showToast(RegisterActivity.this, R.string.edittext_login_input_id_input_rule_input_illegal);
                    return;
                }
                mapSendCode.put("phone", phone);
                // The type value "1" is sent with the phone for this code request.
                mapSendCode.put("type", "1");
                // A SendCodeBean coming back through onSuccess supplies verify_id and starts the
                // countdown.
                new SendCodePresense(RegisterActivity.this, mapSendCode, ConstantUrl.sendCodeUrl);
                break;

            case R.id.bt_regist:
                /**** 获取输入框内容 ****/
                getInputData();
                // Agreement is checked before any field, so an unchecked box hides all field
                // errors.
                if (!IS_AGREE) {
                    ToastUtil.showToast(RegisterActivity.this, R.string.btn_register_user_rules_input_rule_not_selected);
                } else {
                    Map<String, String> mapRegister = new HashMap<String, String>();
                    if (phone.equals("")) {
                        ToastUtil.showToast(RegisterActivity.this, R.string.edittext_login_input_id_input_rule_input_nothing);
                        return;
                    } else if (password.length() < 8 || password.length() > 20) {
                        ToastUtil.showToast(RegisterActivity.this, R.string.edittext_login_input_psw_input_rule_input_length);
                        return;
                    } else if (checkcode.equals("")) {
                        ToastUtil.showToast(RegisterActivity.this, R.string.edittext_register_input_verrycode_input_rule_input_nothing);
                        return;
                    } else if (TextUtils.isEmpty(verify_id)) {
                        ToastUtil.toast(R.string.edittext_register_input_verrycode_input_rule_not_send);
                        return;
                    }
                    mapRegister.put("phone", phone);
                    // The password is put in the map only as its MD5Util.MD5 hash, never as the
                    // typed text.
                    mapRegister.put("password", MD5Util.MD5(password));
                    mapRegister.put("verify_id", verify_id);
                    // deviceId is sent alongside the fixed device_type value "2".
                    mapRegister.put("device", deviceId);
                    mapRegister.put("device_type", "2");
                    mapRegister.put("verify", checkcode);
                    new OKHttpRequestModel(RegisterActivity.this).okhHttpPost(ConstantUrl.registUrl, mapRegister, new BaseBean(), true);
                }
                break;
            case R.id.textView_gotoLogin:
                Intent intent= new Intent(RegisterActivity.this,LoginActivity.class);
                intent.putExtra(ConstantString.FROM_WHERE,ConstantString.REGSTE_FAILED);
                setResult(10000, intent);
                finish();
                break;
            case R.id.linearlayout_rules:
            case R.id.imageView_is_agree:
                // Flips the flag and shows the matching agree or refuse image.
                IS_AGREE = IS_AGREE ? false : true;
                imageView_is_agree.setImageResource(IS_AGREE ? R.mipmap.register_agree2x : R.mipmap.register_refulse2x);
                break;
            case R.id.textView_userRule:
                CommonUtils.startIntent(RegisterActivity.this, UserRuleActivity.class);
                break;
        }
    }

    @Override
    public void onSuccess(BaseBean data, int requestID) {
        // Keeps the verify_id of the latest code response, so a second code request replaces the
        // first id.
        if (data instanceof SendCodeBean) {
            SendCodeBean sendCodeBean = (SendCodeBean) data;
            this.verify_id = sendCodeBean.getO().getVerify_id();
            startTimeCountDown(mBt_send_checkcode);
        }
        /** 注册请求成功的回调 **/
        if (data.getUrl().equals(ConstantUrl.registUrl)) {
            ToastUtil.showToast(RegisterActivity.this, data.getM());
            // A C value of 1 counts as success: the activity returns REGSTE_OK and closes. Any
            // other value leaves the screen open after the toast shows the server message.
            if (data.getC() == 1) {
                Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
                intent.putExtra(ConstantString.FROM_WHERE,ConstantString.REGSTE_OK);
                setResult(10000,intent);
                this.finish();
            }
        }

    }

    @Override
    public void onError(Call call, Exception e, int requestID) {

    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        // Shows the failure message from the C_CodeBean as given; the form keeps its contents.
        ToastUtil.showToast(RegisterActivity.this, c_codeBean.getM());
    }

    /**
     * 获取输入框数据
     */
    public void getInputData() {
        phone = mEt_retist_phone.getText().toString();
        password = et_retist_psw.getText().toString();
        checkcode = mEt_checkcode.getText().toString();
    }


}
