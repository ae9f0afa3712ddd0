/*
 * Shows the user's personal page: it builds the title bar with a settings button, makes four rows
 * open their own activities, requests the user-center record and fills in the avatar, name, member
 * number and validity date. The response also refreshes the avatar URL, nickname, real name and
 * switch value kept in Preference. onInitData and onStart each send the same request, and both
 * first load the cached avatar so a picture shows before the reply arrives. onActivityResult turns
 * a picked or camera photo into a 200x200 thumbnail on the avatar view.
 */
package com.melmetor.wanchang.mvp.view.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.mvp.beans.BaseBean;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.mine.MyCenterBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.mine.MyConsultingActivity;
import com.melmetor.wanchang.mvp.view.activity.mine.ProblemPaymentActivity;
import com.melmetor.wanchang.mvp.view.activity.mine.SettingActivity;
import com.melmetor.wanchang.mvp.view.activity.mine.member.MyMemberActivity;
import com.melmetor.wanchang.mvp.view.activity.mine.myprofile.MyprofileActivity;
import com.melmetor.wanchang.mvp.view.fragment.base.TitleFragment;
import com.melmetor.wanchang.utlis.CommonUtils;
import com.melmetor.wanchang.utlis.PictureCut;
import com.melmetor.wanchang.utlis.Preference;
import com.melmetor.wanchang.utlis.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.utils.ImageCaptureManager;

import okhttp3.Call;

public class MineFragment extends TitleFragment implements View.OnClickListener, OKHttpUIUpdataListener<BaseBean> {
    @Override
    public void onClick(View v) {
        // Each row id maps to one activity; a click from any other view falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.relativelayout_myprofile_mine:
                startActivity(new Intent(getContext(), MyprofileActivity.class));
                break;
            case R.id.relativelayout_myLevel_mine:
                startActivity(new Intent(getContext(), MyMemberActivity.class));
                break;
            case R.id.relativelayout_myConsulting_mine:
                startActivity(new Intent(getContext(), MyConsultingActivity.class));
                break;
            case R.id.relativelayout_questionBusiness_mine:
                startActivity(new Intent(getContext(), ProblemPaymentActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mine;
    }

    private CircleImageView circular_head_mine;
    private TextView textView_nickname_mine;
    private RelativeLayout relativelayout_myprofile_mine;
    private RelativeLayout relativelayout_myLevel_mine;
    private TextView textView_user_code, textView_effective_date;
    private RelativeLayout relativelayout_myConsulting_mine;
    private RelativeLayout relativelayout_questionBusiness_mine;
    /**
     * Created in onInitData with this fragment as its listener, so getUserData can only run once
     * onInitData has set it.
     */
    private OKHttpRequestModel okHttpRequestModel;

    @Override
    protected void onInitData() {
        // Must come before getUserData, which posts through this model; replies come back to
        // onSuccess, onError or onFailure.
        okHttpRequestModel = new OKHttpRequestModel<>(this);
        getUserData();
        // Reads circular_head_mine, so onInitViewNew must already have found the views; a failed
        // load shows the headplace image.
        Glide.with(getContext()).load(Preference.<String>get(ConstantString.HEAD,"")).error(R.mipmap.headplace).into(circular_head_mine);
    }

    @Override
    protected void onInitViewNew(View view) {
        textView_user_code = (TextView) view.findViewById(R.id.textView_user_code);
        textView_effective_date = (TextView) view.findViewById(R.id.textView_effective_date);
        // The back button is hidden and the right slot shows the settings icon, which opens
        // SettingActivity.
        mTitleView.setTitle("我的");
        mTitleView.setBackVisibility(View.GONE);
        mTitleView.setRightTextVisible(View.VISIBLE);
        mTitleView.setRightImage(R.mipmap.mine_setting2x);
        mTitleView.setRightTextVisible(View.VISIBLE);
        mTitleView.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startIntent(getContext(), SettingActivity.class);
            }
        });
        circular_head_mine = (CircleImageView) view.findViewById(R.id.circular_head_mine);
        textView_nickname_mine = (TextView) view.findViewById(R.id.textView_nickname_mine);
        relativelayout_myprofile_mine = (RelativeLayout) view.findViewById(R.id.relativelayout_myprofile_mine);
        relativelayout_myLevel_mine = (RelativeLayout) view.findViewById(R.id.relativelayout_myLevel_mine);
        relativelayout_myConsulting_mine = (RelativeLayout) view.findViewById(R.id.relativelayout_myConsulting_mine);
        relativelayout_questionBusiness_mine = (RelativeLayout) view.findViewById(R.id.relativelayout_questionBusiness_mine);
        initClick();
    }

    private void initClick() {
        relativelayout_myprofile_mine.setOnClickListener(this);
        relativelayout_myLevel_mine.setOnClickListener(this);
        relativelayout_myConsulting_mine.setOnClickListener(this);
        relativelayout_questionBusiness_mine.setOnClickListener(this);
    }

    public void getUserData() {
        Map<String, String> map = new HashMap<>();
        // The stored user id is sent as the only parameter, "uid".
        map.put("uid", Preference.<String>get(ConstantString.USERID, ""));
        okHttpRequestModel.okhHttpPost(ConstantUrl.myCenterUrl, map, new MyCenterBean());
    }

    /**
     * Keeps the latest user-center reply after onSuccess.
     */
    MyCenterBean bean;

    @Override
    public void onStart() {
        super.onStart();
        getUserData();
        Glide.with(getContext()).load(Preference.<String>get(ConstantString.HEAD,"")).error(R.mipmap.headplace).crossFade().into(circular_head_mine);
    }

    @Override
    public void onSuccess(BaseBean data, int requestId) {
        // The listener is shared, so replies are told apart by URL; only the user-center reply is
        // handled and any other is ignored.
        if (data.getUrl().equals(ConstantUrl.myCenterUrl)) {
            bean = (MyCenterBean) data;
            // If the server's avatar URL differs from the cached one, the server URL is loaded;
            // otherwise the cached one is. Both branches skip the memory and disk caches, so a new
            // image at an unchanged URL is still downloaded.
            if (!bean.getO().getHead().equals(Preference.get(ConstantString.HEAD,""))){
                Glide.with(getContext()).load(bean.getO().getHead()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.headplace).into(circular_head_mine);
            }else{
                Glide.with(getContext()).load(Preference.<String>get(ConstantString.HEAD,"")).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.headplace).into(circular_head_mine);
            }
            textView_nickname_mine.setText(bean.getO().getTrue_name());
            // An empty member number shows "-", so the label reads "会员编号：-" and not a bare prefix.
            textView_user_code.setText("会员编号："+(TextUtils.isEmpty(bean.getO().getNum())?"-":bean.getO().getNum()));
            textView_effective_date.setText("有效日期："+(TextUtils.isEmpty(bean.getO().getTime())?"-":bean.getO().getTime()));
            // The cache is refreshed only after the views are filled, so the comparison above
            // still sees the previous avatar URL.
            Preference.put(ConstantString.HEAD, bean.getO().getHead());
            Preference.put(ConstantString.NICK_NAME, bean.getO().getNickname());
            Preference.put(ConstantString.TRUE_NAME, bean.getO().getTrue_name());
            Preference.put(ConstantString.HEAD, bean.getO().getHead());
            Preference.put(ConstantString.SWITCH, bean.getO().getSwit());
        }
    }

    @Override
    public void onError(Call call, Exception e, int requestId) {
        // Any transport error shows the same fixed network-error message.
        ToastUtil.showToast(getContext(), "网络错误");
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        // A failure reply shows the message text carried in the code bean.
        ToastUtil.showToast(getContext(), c_codeBean.getM());
    }

    private ImageCaptureManager captureManager; // 相机拍照处理类
    // 结果数据
    int MAX_IMAGE = 1;
    ArrayList<String> selectPhotos = new ArrayList<String>();
    /**
     * Placeholder entry that is removed from selectPhotos before the camera result is counted.
     */
    private static final String EMPTY_PATH = "";

    /**
     * 相机权限
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Cancelled or failed results leave the avatar and selection unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // 233 / 666: photos chosen in the picker or preview; 1: photo taken with the camera
            if (requestCode == 233 || requestCode == 666) {
                // A picker result with no intent is ignored.
                if (data != null) {
                    // The picker returns the full selection, so the old list is replaced, not
                    // added to.
                    selectPhotos.clear();
                    List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    selectPhotos.addAll(photos);
                    // An empty selection brings back the upload placeholder; otherwise the first
                    // path is shown as a thumbnail.
                    if (selectPhotos.size() < MAX_IMAGE) {
                        circular_head_mine.setImageResource(R.mipmap.authorization_upload_photo);
                    } else {
                        circular_head_mine.setImageBitmap(PictureCut.getImageThumbnail(selectPhotos.get(0), 200, 200));
                    }
                }
            } else if (requestCode == 1) {
                // Adds the new camera photo to the gallery and reads back its file path.
                captureManager.galleryAddPic();
                photoPath = captureManager.getCurrentPhotoPath();
                selectPhotos.remove(EMPTY_PATH);
                // The camera path is added only while the list holds fewer than MAX_IMAGE entries.
                // For example, with ["a.jpg"] already chosen the size is 1, nothing is added, and
                // a.jpg stays on screen.
                if (selectPhotos.size() < MAX_IMAGE) {
                    selectPhotos.add(photoPath);
                }
                circular_head_mine.setImageBitmap(PictureCut.getImageThumbnail(selectPhotos.get(0), 200, 200));
            }

        }
    }

    private boolean IS_FROM_CAMERA = false;
    /**
     * Path of the last photo taken with the camera.
     */
    String photoPath;
}
