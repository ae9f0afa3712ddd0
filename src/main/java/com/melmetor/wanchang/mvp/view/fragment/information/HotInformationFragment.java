/*
 * Shows a paged list fetched from a URL supplied by the caller. Swiping down reloads the first
 * page, and scrolling to the end fetches the next one. onInitData creates the request model, with
 * this fragment as its listener, and the page parameter, then posts the first request; onSuccess,
 * onError and onFailure then stop whichever spinner is running. The isMore flag and the page
 * number in mBaseParameter are the shared state: requestData reads them to build the request, and
 * onSuccess uses them to replace or append rows and to move the page forward. setUrl has to be
 * called before onInitData, because the first request reads url.
 */
package com.melmetor.wanchang.mvp.view.fragment.information;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.hot.HotInformationBean;
import com.melmetor.wanchang.mvp.beans.parameter.BaseParameter;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.mine.ConsultDetailActivity;
import com.melmetor.wanchang.mvp.view.adapter.information.HotInformationAdapter;
import com.melmetor.wanchang.mvp.view.fragment.base.BaseFragment;
import com.melmetor.wanchang.mvp.view.widget.itemdecoration.LinearSpacesItemDecoration;
import com.melmetor.wanchang.mvp.view.widget.my_alterdialog.ArshowContextUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HotInformationFragment extends BaseFragment implements XRecyclerView.LoadingListener, OKHttpUIUpdataListener, SwipeRefreshLayout.OnRefreshListener,OnRecyclerItemListener {
    private XRecyclerView mRv_hot_information;
    private SwipeRefreshLayout mSrl_information;
    private HotInformationAdapter mHotInformationAdapter;
    /**
     * Set by onRefresh and onLoadMore. requestData uses it to decide whether to reset to page 1,
     * and onSuccess uses it to decide whether to replace or append rows and whether to end the
     * list's footer spinner.
     */
    private boolean isMore; //是否加载更多
    private BaseParameter mBaseParameter;
    private OKHttpRequestModel mOkHttpRequestModel;
    /**
     * Endpoint that every request posts to; it stays null until setUrl is called.
     */
    private String url;
    /**
     * Passed unchanged as the "title" extra when a row opens ConsultDetailActivity.
     */
    private String detailsTitle;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    @Override
    protected void onInitData() {
        mOkHttpRequestModel = new OKHttpRequestModel(this);
        mBaseParameter = new BaseParameter();
        requestData();
    }

    private void requestData() {
        Map<String, String> stringMap = new HashMap<>();
        // A refresh always restarts at page 1; a load-more sends whatever page onSuccess last
        // advanced to.
        if (!isMore) {
            mBaseParameter.setPageNo(1);
        }
        stringMap.put("pageNo", "" + mBaseParameter.getPageNo());
        stringMap.put("pageSize", "" + mBaseParameter.getPageSize());
        mOkHttpRequestModel.okhHttpPost(url, stringMap, new HotInformationBean());
    }

    @Override
    protected void onInitView(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mHotInformationAdapter = new HotInformationAdapter();
        mSrl_information = (SwipeRefreshLayout) findViewById(R.id.srl_information);
        mSrl_information.setColorSchemeResources(R.color.theme_color);
        mSrl_information.setOnRefreshListener(this);
        mRv_hot_information = (XRecyclerView) findViewById(R.id.rv_hot_information);
        // Pull-to-refresh on the list is off, so the SwipeRefreshLayout is the only pull-down
        // gesture and the list only supplies load-more.
        mRv_hot_information.setPullRefreshEnabled(false);
        mRv_hot_information.setLoadingListener(this);
        mRv_hot_information.setLoadingMoreEnabled(true);
        mRv_hot_information.setLoadingMoreProgressStyle(2);
        mRv_hot_information.setLayoutManager(linearLayoutManager);
        // Adds 10 dp of spacing along the vertical axis between rows.
        mRv_hot_information.addItemDecoration(new LinearSpacesItemDecoration(LinearLayoutManager.VERTICAL, ArshowContextUtil.dp2px(10)));
        mRv_hot_information.setAdapter(mHotInformationAdapter);
        mHotInformationAdapter.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_hot_information;

    }

    @Override
    public void onRefresh() {
        isMore = false;
        requestData();
    }

    @Override
    public void onLoadMore() {
        isMore = true;
        requestData();
    }

    @Override
    public void onSuccess(Object data, int requestID) {
        if (mSrl_information.isRefreshing()) {
            mSrl_information.setRefreshing(false);
        }

        // Only a load-more runs the list's footer spinner, so refreshComplete is called just in
        // that case.
        if (isMore) {
            mRv_hot_information.refreshComplete();
        }

        if (data instanceof HotInformationBean) {
            HotInformationBean hotInformationBean = (HotInformationBean) data;
            if (!isMore) {
                mHotInformationAdapter.refreshData(hotInformationBean.getO().getList());
            } else {
                mHotInformationAdapter.addDatas(hotInformationBean.getO().getList());
            }
            // An empty page leaves pageNo alone, so the next load-more asks for the same page
            // again. For example, a refresh sets page 1 and its rows move pageNo to 2; a non-empty
            // page 2 moves it to 3; an empty page 3 keeps it at 3.
            if (hotInformationBean.getO().getList().size() > 0) {
                mBaseParameter.setPageNo(mBaseParameter.getPageNo() + 1);
            }
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A failed request only stops the spinners; rows and pageNo are kept, so a retried
        // load-more asks for the same page.
        if (mSrl_information.isRefreshing()) {
            mSrl_information.setRefreshing(false);
        }
        if (isMore) {
            mRv_hot_information.refreshComplete();
        }
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        if (mSrl_information.isRefreshing()) {
            mSrl_information.setRefreshing(false);
        }

        if (isMore) {
            mRv_hot_information.refreshComplete();
        }
    }

    @Override
    public void onItemClick(View v, RecyclerView.Adapter adapter, Object data) {
        // Clicks on anything but a list row are ignored. A row opens the detail screen with its id
        // and the title set through setDetailsTitle.
        if (data instanceof HotInformationBean.HotInformationInfo.ListBean) {
            HotInformationBean.HotInformationInfo.ListBean listBean = (HotInformationBean.HotInformationInfo.ListBean) data;
            Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
            intent.putExtra("id", listBean.getId());
            intent.putExtra("title", detailsTitle);
            startActivity(intent);
        }
    }
}
