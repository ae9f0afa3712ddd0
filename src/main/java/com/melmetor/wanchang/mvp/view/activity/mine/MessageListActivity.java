/*
 * Shows the current user's messages as a paged list that grows on load-more and starts over on
 * swipe refresh or on coming back to the screen. Each load posts the page number, the user id from
 * Preference and a page size of 20 through OKHttpRequestModel, and the answer comes back through
 * the OKHttpUIUpdataListener callbacks on this activity. The shared pageNo field decides both what
 * is asked for and how the answer is used: page 1 replaces the adapter's rows, and any later page
 * appends them. A MessageBean success, an error and a failure each end by updating the empty view
 * and stopping both loading indicators.
 */
package com.melmetor.wanchang.mvp.view.activity.mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.mine.MessageBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.base.TitleActivity;
import com.melmetor.wanchang.mvp.view.adapter.mine.MessageAdapter;
import com.melmetor.wanchang.utlis.CommonUtils;
import com.melmetor.wanchang.utlis.Preference;
import com.melmetor.wanchang.utlis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MessageListActivity extends TitleActivity implements OKHttpUIUpdataListener, XRecyclerView.LoadingListener {
    MessageAdapter adapter;
    private SwipeRefreshLayout swiprefresh_xrecyclerView;
    private XRecyclerView recyclerview_xrecyclerView;
    private RelativeLayout relativeLayout_no_message;
    /**
     * Starts at 1. Swipe refresh and onRestart reset it to 1, onLoadMore raises it, and it goes
     * down again only when a request errors or fails.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    private MessageBean bean;
    private OKHttpRequestModel okmodel;
    private ViewGroup viewgroup_adapter_father;

    @Override
    public void onSuccess(Object data, int id) {
        // Any other response type leaves the list, the empty view and the indicators as they are.
        if (data instanceof MessageBean) {
            MessageBean bean = (MessageBean) data;
            if (pageNo == 1) {
                adapter.refreshData(bean.getO().getList());
            } else {
                adapter.addDatas(bean.getO().getList());
            }
            setBackVisblity();
            refreshLoadStop();
            // An empty later page keeps pageNo where it is, so a further load-more asks for the
            // page after it. For example, at pageNo 3 with no rows the toast shows and the next
            // request sends 4.
            if (bean.getO().getList().size() == 0 && pageNo != 1) {
                ToastUtil.toast(R.string.nomore_loading);
            }
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A failed load-more steps the page back, so the next load-more asks for it again.
        if (pageNo > 1) {
            pageNo--;
        }
        setBackVisblity();
        refreshLoadStop();
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        if (pageNo > 1) {
            pageNo--;
        }
        setBackVisblity();
        refreshLoadStop();
    }

    @Override
    protected void onInitViewNew() {
        adapter = new MessageAdapter();
        relativeLayout_no_message = (RelativeLayout) findViewById(R.id.relativeLayout_no_message);
        recyclerview_xrecyclerView = (XRecyclerView) findViewById(R.id.recyclerview_xrecyclerView);
        CommonUtils.setXrecyclerView(recyclerview_xrecyclerView, this, this, false, 1, null);
        recyclerview_xrecyclerView.setAdapter(adapter);
        swiprefresh_xrecyclerView = (SwipeRefreshLayout) findViewById(R.id.swiprefresh_xrecyclerView);
        swiprefresh_xrecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                getNetData();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_xrecyclerview;
    }

    public void setBackVisblity() {
        // The empty view shows only when the adapter holds no rows while on page 1. For example, a
        // failed load-more that drops pageNo from 2 to 1 while rows are present hides it.
        if (adapter.getDatas().size() == 0 && pageNo == 1) {
            if (pageNo == 1) {
                relativeLayout_no_message.setVisibility(View.VISIBLE);
            }
        } else {
            relativeLayout_no_message.setVisibility(View.GONE);
        }
    }

    public void refreshLoadStop() {
        // Both indicators are stopped because the request may have come from either the load-more
        // footer or the swipe gesture.
        recyclerview_xrecyclerView.loadMoreComplete();
        swiprefresh_xrecyclerView.setRefreshing(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, so onSuccess appends the result; onError and
        // onFailure step it back.
        pageNo++;
        getNetData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onInitData() {
        // getNetData uses okmodel, so the model is created before the first request below.
        okmodel = new OKHttpRequestModel(this);
        mTitleView.setTitle("消息列表");
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNetData();
    }

    public void getNetData() {
        Map<String, String> map = new HashMap<>();
        // Values go as strings, so at pageNo 2 the form carries pageNo "2" and pageSize "20".
        map.put("pageNo", pageNo + "");
        map.put("uid", "" + Preference.get(ConstantString.USERID, ""));
        map.put("pageSize", pageSize + "");
        okmodel.okhHttpPost(ConstantUrl.messageUrl, map, new MessageBean());
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads from the first page, so onSuccess replaces the list
        // rather than appending to it.
        pageNo = 1;
        getNetData();
    }
}
