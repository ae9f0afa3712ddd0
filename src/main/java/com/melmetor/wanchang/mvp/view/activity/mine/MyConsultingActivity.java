/*
 * Shows the current user's consultations in a paged list and opens the detail screen for one when
 * it is tapped. onInitViewNew sets up the title bar, adapter, swipe refresh and list, and
 * onInitData creates the request model and asks for page 1. Each request posts the user id, pageNo
 * and a page size of 10, and the answer comes back through the OKHttpUIUpdataListener callbacks.
 * pageNo drives both the request and how the reply is applied: page 1 replaces the rows, later
 * pages append them, and a failed load-more lowers it again.
 */
package com.melmetor.wanchang.mvp.view.activity.mine;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.mine.MyConsultingBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;
import com.melmetor.wanchang.mvp.view.activity.problem.detail.ProblemDetailActivity;
import com.melmetor.wanchang.mvp.view.adapter.mine.MyConsultingAdapter;
import com.melmetor.wanchang.utlis.CommonUtils;
import com.melmetor.wanchang.utlis.Preference;
import com.melmetor.wanchang.utlis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyConsultingActivity extends TitleActivity implements XRecyclerView.LoadingListener, OKHttpUIUpdataListener {

    private SwipeRefreshLayout swiprefresh_layout_myconsulting;
    private XRecyclerView recyclerView_mayConsoulting;
    private MyConsultingAdapter adapter;
    private OKHttpRequestModel okHttpRequestModel;
    /**
     * Swipe refresh resets it to 1 and onLoadMore raises it. onError and onFailure lower it only
     * when it is above 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected void onInitData() {
        // getRequsteData uses this model, so it must be built before the first request.
        okHttpRequestModel = new OKHttpRequestModel(this);
        getRequsteData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_consulting;
    }

    @Override
    protected void onInitViewNew() {
        mTitleView.setTitle("我的咨询");
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before setAdapter and before the item listener is attached, because both need
        // it.
        adapter = new MyConsultingAdapter();
        swiprefresh_layout_myconsulting = (SwipeRefreshLayout) findViewById(R.id.swiprefresh_layout_myconsulting);
        // Colors the swipe spinner with the app theme color.
        swiprefresh_layout_myconsulting.setColorSchemeResources(R.color.theme_color);
        recyclerView_mayConsoulting = (XRecyclerView) findViewById(R.id.recyclerView_mayConsoulting);
        CommonUtils.setXrecyclerView(recyclerView_mayConsoulting, this, this, false, 1, null);
        recyclerView_mayConsoulting.setAdapter(adapter);
        swiprefresh_layout_myconsulting.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                getRequsteData();
            }
        });
        adapter.setOnItemClickListener(new OnRecyclerItemListener<MyConsultingBean.OBean.ListBean>() {
            @Override
            public void onItemClick(View v, RecyclerView.Adapter adapter, MyConsultingBean.OBean.ListBean data) {
                Intent intent = new Intent(MyConsultingActivity.this, ProblemDetailActivity.class);
                // The tapped item's id is passed under the key "id" for the detail screen to read.
                intent.putExtra("id", data.getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, so onSuccess appends the result; onError and
        // onFailure step it back.
        pageNo++;
        getRequsteData();
    }

    @Override
    public void onSuccess(Object data, int id) {
        if (data instanceof MyConsultingBean) {
            MyConsultingBean bean = (MyConsultingBean) data;
            // Page 1 means a first load or a swipe refresh, so the rows replace the list. For
            // example, after two load-mores pageNo is 3 and the reply is appended.
            if (pageNo == 1) {
                adapter.refreshData(bean.getO().getList());
            } else {
                adapter.addDatas(bean.getO().getList());
            }
            if (adapter.getDatas().size() == 0 && pageNo == 1) {
            }
            // An empty later page leaves pageNo advanced, so the next load-more asks for the page
            // after it.
            if (bean.getO().getList().size() == 0 && pageNo != 1) {
                ToastUtil.toast("没有更多数据了");
            }
        }
        // The indicators stop whatever type the reply has, so even a reply that is not a
        // MyConsultingBean ends the spinner and the load-more footer.
        swiprefresh_layout_myconsulting.setRefreshing(false);
        recyclerView_mayConsoulting.loadMoreComplete();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Errors and failures stop the indicators without a message; a failed load-more steps the
        // page back, so the next load-more asks for it again.
        if (pageNo > 1) {
            pageNo--;
        }
        swiprefresh_layout_myconsulting.setRefreshing(false);
        recyclerView_mayConsoulting.loadMoreComplete();
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        if (pageNo > 1) {
            pageNo--;
        }
        swiprefresh_layout_myconsulting.setRefreshing(false);
        recyclerView_mayConsoulting.loadMoreComplete();
    }

    public void getRequsteData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Preference.get(ConstantString.USERID, ""));
        // Sent as strings; for example, after one load-more the form carries pageNo "2" and
        // pageSize "10".
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", pageSize + "");
        okHttpRequestModel.okhHttpPost(ConstantUrl.myConsiltingUrl, map, new MyConsultingBean());
    }
}
