/*
 * Shows the home screen: a title bar, a banner carousel sized from the screen width, two entry
 * tiles that open the consult and template screens, and four post tiles. onInitData creates the
 * request model with this fragment as its listener and posts for the home data. onSuccess takes
 * the HomeBean reply, keeps its banner and post lists in fields, and fills the carousel and tile
 * labels from them. Banner and tile taps later read those same fields, so before the first reply
 * they do nothing. A separate message-count request is sent on resume, on becoming visible and on
 * pull-to-refresh.
 */
package com.melmetor.wanchang.mvp.view.fragment.home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.beans.BaseBean;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.home.HomeBean;
import com.melmetor.wanchang.mvp.beans.home.HomeListBean;
import com.melmetor.wanchang.mvp.beans.parameter.BaseParameter;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.consult.ConsultActivity;
import com.melmetor.wanchang.mvp.view.activity.mine.ConsultDetailActivity;
import com.melmetor.wanchang.mvp.view.activity.template.WritTemplateActivity;
import com.melmetor.wanchang.mvp.view.fragment.base.TitleFragment;
import com.melmetor.wanchang.mvp.view.widget.VerticalSwipeRefreshLayout;
import com.melmetor.wanchang.mvp.view.widget.loading.ZProgressHUD;
import com.melmetor.wanchang.mvp.view.widget.my_alterdialog.ArshowContextUtil;
import com.melmetor.wanchang.mvp.view.widget.rollpage.ImageUrlAdapter;
import com.melmetor.wanchang.utlis.Preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HomeFragment extends TitleFragment implements SwipeRefreshLayout.OnRefreshListener,
        XRecyclerView.LoadingListener, OnRecyclerItemListener, View.OnClickListener, OKHttpUIUpdataListener<BaseBean>, OnItemClickListener {

    private ZProgressHUD mZProgressHUD;
    private TextView mTv_home_title;
    private RecyclerView mRv_classify;
    private View mRv_home_title;
    private VerticalSwipeRefreshLayout mSrl_home;
    private String         switchUrl = ConstantUrl.HomeListDefault;
    public  int            statuColor;
    private ImageView      mIv_bottom_one;
    private ImageView      mIv_bottom_two;
    private ImageView      mIv_bottom_three;
    private ImageView      mIv_bottom_four;
    private TextView       mTv_bottom_one;
    private TextView       mTv_bottom_two;
    private TextView       mTv_bottom_three;
    private TextView       mTv_bottom_four;
    private BaseParameter mBaseParameter;
    private OKHttpRequestModel mOkHttpRequestModel;
    /**
     * Banner entries from the latest home reply. The carousel tap handler reads them to find the
     * link for a tapped position. Null until the first reply.
     */
    private List<HomeBean.HomeInfo.BannerBean> mBanner;
    private ImageView mIv_poster;
    private HomeListBean.EHomeInfoBean mEHomeInfoBean;
    private RollPagerView mRpv_home_adv;
    private ImageUrlAdapter mImageUrlAdapter;
    private BaseParameter mMCategoryBaseParameter;
    /**
     * Post entries from the latest home reply, indexed by the tags 0–3 set on the bottom tiles.
     * Null until the first reply.
     */
    private List<HomeBean.HomeInfo.PostBean> mPostBeanList;
    private TextView mTv_message_icon;

    public HomeFragment()
    {
        statuColor = ArshowContextUtil.getColor(R.color.transparent);
    }

    @Override
    protected void onInitData()
    {
        // The fragment itself receives every reply, so onSuccess, onError and onFailure are shared
        // by the home-info and message-count requests.
        mOkHttpRequestModel = new OKHttpRequestModel(this);
        mBaseParameter = new BaseParameter();
        mMCategoryBaseParameter = new BaseParameter();
        //首次网络请求首页显示信息
        getHomeInfo();
    }

    @Override
    public void onResume()
    {
        // Refetches the message count each time the fragment resumes.
        super.onResume();
        getMessageCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and shown again gets no onResume call, so the count is
        // refreshed here when it becomes visible.
        if (!hidden)
        {
            getMessageCount();
        }
    }

    /**
     * @return 当前的布局文件
     */
    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_home;
    }

    @Override
    protected void onInitViewNew(View view)
    {
        mTitleView.setTitle("示例法律法务咨询");
        mTitleView.setTitle_textColor(getResources().getColor(R.color.white));
        mTitleView.setBackVisibility(View.GONE);
        mZProgressHUD = new ZProgressHUD(getActivity());
        View rl_consult = findViewById(R.id.rl_consult);
        View rl_writ_template = findViewById(R.id.rl_writ_template);

        View rl_bottom_one = findViewById(R.id.rl_bottom_one);
        View rl_bottom_two = findViewById(R.id.rl_bottom_two);
        View rl_bottom_three = findViewById(R.id.rl_bottom_three);
        View rl_bottom_four = findViewById(R.id.rl_bottom_four);
        mIv_bottom_one = (ImageView) findViewById(R.id.iv_bottom_one);
        mIv_bottom_two = (ImageView) findViewById(R.id.iv_bottom_two);
        mIv_bottom_three = (ImageView) findViewById(R.id.iv_bottom_three);
        mIv_bottom_four = (ImageView) findViewById(R.id.iv_bottom_four);
        mTv_bottom_one = (TextView) findViewById(R.id.tv_bottom_one);
        mTv_bottom_two = (TextView) findViewById(R.id.tv_bottom_two);
        mTv_bottom_three = (TextView) findViewById(R.id.tv_bottom_three);
        mTv_bottom_four = (TextView) findViewById(R.id.tv_bottom_four);

        rl_bottom_one.setOnClickListener(this);
        // Tags 0–3 are the index into mPostBeanList that onClick uses. Tile order here must match
        // the post order in the reply and the label slots filled in disposePostInfo.
        rl_bottom_one.setTag(0);
        rl_bottom_two.setOnClickListener(this);
        rl_bottom_two.setTag(1);
        rl_bottom_three.setOnClickListener(this);
        rl_bottom_three.setTag(2);
        rl_bottom_four.setOnClickListener(this);
        rl_bottom_four.setTag(3);


        rl_consult.setOnClickListener(this);
        rl_writ_template.setOnClickListener(this);
        //刷新视图
        mSrl_home = (VerticalSwipeRefreshLayout) view.findViewById(R.id.srl_home);
        mSrl_home.setColorSchemeResources(R.color.theme_color);
        mSrl_home.setOnRefreshListener(this);
        //顶部的轮播图以及滑动监听
        initAdvView(view);

    }


    private void initAdvView(View view)
    {
        mRpv_home_adv = (RollPagerView) view.findViewById(R.id.rpv_home_adv);
        ViewGroup.LayoutParams advLayoutParams = mRpv_home_adv.getLayoutParams();
        // The height is half the screen width, giving a 2:1 banner; on a 1080 px wide screen that
        // is 540 px.
        advLayoutParams.height = ArshowContextUtil.getWidthPixels() / 2;
        mImageUrlAdapter = new ImageUrlAdapter(mRpv_home_adv);
        mRpv_home_adv.setOnItemClickListener(this);
        mRpv_home_adv.setAdapter(mImageUrlAdapter);

    }


    /**
     * The spinner is turned off at once rather than on reply, so it never waits on the network.
     * Both requests are then resent, and their replies arrive through onSuccess.
     */
    @Override
    public void onRefresh()
    {
        //停止刷新
        mSrl_home.setRefreshing(false);
        getMessageCount();
        //网络请求首页显示信息
        getHomeInfo();
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    public void onItemClick(View v, RecyclerView.Adapter adapter, Object data)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //法律咨询
            case R.id.rl_consult:
                startActivity(new Intent(getActivity(), ConsultActivity.class));
                break;
            //文书模板
            case R.id.rl_writ_template:
                startActivity(new Intent(getActivity(), WritTemplateActivity.class));
                break;
            case R.id.rl_bottom_one:
            case R.id.rl_bottom_two:
            case R.id.rl_bottom_three:
            case R.id.rl_bottom_four:
                // Tile taps are ignored until a home reply has set the post list.
                if (mPostBeanList != null)
                {
                    int tag = (int) v.getTag();
                    // Taps on tiles with no matching post are dropped. With two posts, the third
                    // tile's tag 2 fails 2 <= 1; an empty list gives size - 1 = -1, so every tag
                    // fails.
                    if (tag <= mPostBeanList.size() - 1)
                    {
                        HomeBean.HomeInfo.PostBean postBean = mPostBeanList.get(tag);
                        String title = mPostBeanList.get(tag).getTitle();
                        String count = mPostBeanList.get(tag).getCount();
                        Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
                        // The detail screen gets the post's count string as its content. The
                        // banner path instead passes conf_url with a fixed title.
                        intent.putExtra("content",count);
                        intent.putExtra("title",title );
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 网络请求成功的回调
     */
    @Override
    public void onSuccess(BaseBean data, int requestID)
    {
        // Only a HomeBean reply updates the views. Any other reply, such as one for the
        // message-count request, falls through to the progress dismissal.
        if (data instanceof HomeBean)//首页信息
        {
            HomeBean homeBean = (HomeBean) data;
            HomeBean.HomeInfo homeInfo = homeBean.getO();
            mBanner = homeInfo.getBanner();
            mPostBeanList = homeInfo.getPost();
            //视图添加数据
            disposeAdvInfo();
            disposePostInfo();
        }
        // The HUD is dismissed only if it is showing, so replies that arrive while it is hidden
        // leave it untouched.
        if (mZProgressHUD.isShowing())
        {
            mZProgressHUD.dismiss();
        }
    }

    /**
     * Writes the first four post titles to the four tile labels in list order. Posts past the
     * fourth are not shown, and with fewer than four posts the remaining labels keep whatever text
     * they already had.
     */
    private void disposePostInfo()
    {
        if (mPostBeanList != null)
        {
            for (int i = 0; i < mPostBeanList.size(); i++)
            {
                HomeBean.HomeInfo.PostBean postBean = mPostBeanList.get(i);
                switch (i)
                {
                    case 0:
                        mTv_bottom_one.setText(postBean.getTitle());
                        break;
                    case 1:
                        mTv_bottom_two.setText(postBean.getTitle());

                        break;
                    case 2:
                        mTv_bottom_three.setText(postBean.getTitle());
                        break;
                   case 3:
                        mTv_bottom_four.setText(postBean.getTitle());
                        break;
                }
            }
        }
    }


    /**
     * Collects each banner's image URL in order and hands the list to the carousel adapter.
     * Carousel position i therefore matches mBanner entry i, which onItemClick relies on.
     */
    private void disposeAdvInfo()
    {
        if (mBanner != null)
        {
            //更新轮播图页面
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < mBanner.size(); i++)
            {
                strings.add(mBanner.get(i).getImg());
            }
            mImageUrlAdapter.refreshData(strings);
        }
    }

    /**
     * 网络请求失败的回调
     */
    @Override
    public void onError(Call call, Exception e, int requestID)
    {
        // Transport errors show the link_error message on the HUD, while failures reported through
        // onFailure dismiss it with the default failure display.
        if (mZProgressHUD.isShowing())
        {
            mZProgressHUD.dismissWithFailure(getString(R.string.link_error));
        }
    }


    @Override
    public void onFailure(C_CodeBean c_codeBean)
    {
        if (mZProgressHUD.isShowing())
        {
            mZProgressHUD.dismissWithFailure();
        }
    }

    public void getHomeInfo()
    {
        // Posts the stored user id as uid and sends an empty value when none is saved, unlike
        // getMessageCount, which leaves uid out. The reply reaches onSuccess.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("uid", Preference.get("id", ""));
        mOkHttpRequestModel.okhHttpPost(ConstantUrl.HomeInfoURl, parmas, new HomeBean());
    }

    public void getMessageCount()
    {
        String uid = Preference.get("id", "");

        Map<String, String> parmas = new HashMap<>();
        // Without a saved id the request is still sent, just with no uid parameter.
        if (!TextUtils.isEmpty(uid))
        {
            parmas.put("uid", uid);
        }
        mOkHttpRequestModel.okhHttpPost(ConstantUrl.HomeMessageURl, parmas, new BaseBean());
    }

    /**
     * 跳转到详情页面
     */
    public void startJumpPage(String webUrl)
    {
        // Opens the detail screen on a web address passed as conf_url, with a fixed title. In this
        // class only banner taps call it.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ConsultDetailActivity.class);
        intent.putExtra("title", "详 情");
        intent.putExtra("conf_url", webUrl);
        startActivity(intent);
    }

    /*轮播图点击事件的回调*/
    @Override
    public void onItemClick(int position)
    {

        //当前轮播图中包含正确的信息
        if (mBanner != null && position <= mBanner.size() - 1)
        {
            // The bounds check above rejects positions past the list: position 3 with three
            // banners fails 3 <= 2.
            HomeBean.HomeInfo.BannerBean bannerBean = mBanner.get(position);
            String ad_content = bannerBean.getAd_content();
            // The content is opened only if it is non-empty and contains http anywhere in it;
            // otherwise the tap does nothing.
            if (!TextUtils.isEmpty(ad_content) && ad_content.contains("http"))
            {
                startJumpPage(ad_content);
            }
        }
    }
}
