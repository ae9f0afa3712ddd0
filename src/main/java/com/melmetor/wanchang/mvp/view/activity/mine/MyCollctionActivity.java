/*
 * Lists the current user's saved items in a two-column grid, loading them ten at a time from the
 * collection endpoint. onInitViewNew builds the request model, title bar and grid, and onInitData
 * creates the adapter, wires swipe refresh and sends the first request. pageNo is shared state:
 * swipe refresh sets it to 1, load-more raises it, and a failed request lowers it again. Replies
 * arrive typed as MyCollectionBean; page 1 replaces the adapter's rows, later pages append them,
 * and every reply, error or failure stops both loading indicators.
 */
package com.melmetor.wanchang.mvp.view.activity.mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.mine.MyCollectionBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;
import com.melmetor.wanchang.mvp.view.adapter.mine.MyCollectionAdapter;
import com.melmetor.wanchang.utlis.CommonUtils;
import com.melmetor.wanchang.utlis.Preference;
import com.melmetor.wanchang.utlis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyCollctionActivity extends TitleActivity implements XRecyclerView.LoadingListener, OKHttpUIUpdataListener<MyCollectionBean> {
    private ImageView imageView_noting;
    private XRecyclerView recyclerview_myCollection;
    private SwipeRefreshLayout swiprefresh_myCollection;
    private MyCollectionAdapter adapter;
    private OKHttpRequestModel okmodol;
    /**
     * The page to request next. A value of 1 means the reply replaces the grid instead of
     * extending it.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected void onInitViewNew() {
        okmodol = new OKHttpRequestModel(this);
        mTitleView.setTitle("我的收藏");
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerview_myCollection = (XRecyclerView) findViewById(R.id.recyclerview_myCollection);
        swiprefresh_myCollection = (SwipeRefreshLayout) findViewById(R.id.swiprefresh_myCollection);
        // Two spans per row, so items sit in two columns.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        CommonUtils.setXrecyclerView(recyclerview_myCollection, this, this, false, 1, manager);
        imageView_noting = (ImageView) findViewById(R.id.imageView_noting);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onInitData() {
        // The adapter is created and attached here, before geteData, because onSuccess writes into
        // it. geteData also needs okmodol, which onInitViewNew creates, so that method has to have
        // run before this one.
        adapter = new MyCollectionAdapter();
        recyclerview_myCollection.setAdapter(adapter);
        swiprefresh_myCollection.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                geteData();
            }
        });
        geteData();
        adapter.setOnItemClickListener(new OnRecyclerItemListener() {
            @Override
            public void onItemClick(View v, RecyclerView.Adapter adapter01, Object data) {
                if (data instanceof MyCollectionBean.OBean.ListBean) {
                    MyCollectionBean.OBean.ListBean bean = (MyCollectionBean.OBean.ListBean) data;
                }
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_collction;
    }

    /**
     * Builds the form from the current pageNo and a pageSize of 10. For example, after two
     * load-mores from a fresh start it sends pageNo "3" and pageSize "10".
     */
    public void geteData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Preference.get(ConstantString.USERID, ""));
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", pageSize + "");
        okmodol.okhHttpPost(ConstantUrl.my_collectionUrl, map, new MyCollectionBean());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, so onSuccess takes the append branch; onError and
        // onFailure step it back.
        pageNo++;
        geteData();
    }

    @Override
    public void onSuccess(MyCollectionBean data, int id) {
        // Page 1 comes from the first load or a swipe refresh, so its rows replace whatever is
        // shown.
        if (pageNo == 1) {
            adapter.refreshData(data.getO().getList());
        } else {
            adapter.addDatas(data.getO().getList());
        }
        // The placeholder image shows only for an empty first page. On page 2 or later it stays
        // hidden even when the reply is empty; for example, pageNo 2 with no rows keeps the grid
        // and shows the no-more toast instead.
        if (adapter.getDatas().size() != 0 || pageNo != 1) {
            imageView_noting.setVisibility(View.GONE);
        } else {
            imageView_noting.setVisibility(View.VISIBLE);
        }
        if (data.getO().getList().size() == 0 && pageNo != 1) {
            ToastUtil.toast(R.string.nomore_loading);
        }
        // Both indicators stop here because the request may have come from either the swipe
        // gesture or the load-more footer.
        swiprefresh_myCollection.setRefreshing(false);
        recyclerview_myCollection.loadMoreComplete();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtil.toast("网络错误");
        // A failed load-more steps the page back, so the next load-more asks for it again.
        if (pageNo > 1) {
            pageNo--;
        }
        swiprefresh_myCollection.setRefreshing(false);
        recyclerview_myCollection.loadMoreComplete();
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        // Shows the message carried by the failure bean, unlike onError, which shows a fixed
        // network-error text.
        ToastUtil.toast(c_codeBean.getM());
        if (pageNo > 1) {
            pageNo--;
        }
        swiprefresh_myCollection.setRefreshing(false);
        recyclerview_myCollection.loadMoreComplete();
    }
}
