/*
 * Drives the message tab: a title bar, a header row with the system-message badge that opens
 * SystemMessageActivity, and a paged conversation list fetched from ConstantUrl.messageList for
 * the user id stored in Preference. Swipe refresh, becoming visible, onResume and
 * onMsgReceiveRefresh all call requestData, and all but onResume first clear isMore so page 1
 * reloads; scrolling to the end sets isMore and fetches the next page. onSuccess replaces or
 * appends rows, puts MainActivity.unreadMsgCount on the first row, updates the badge and reports
 * the system count to the listener. Tapping a row opens a chat through HyEngine, logging in first
 * when needed.
 */
package com.melmetor.wanchang.mvp.view.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.engine.huanxin.HyEngine;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.beans.C_CodeBean;
import com.melmetor.wanchang.mvp.beans.messge.MessageListBean;
import com.melmetor.wanchang.mvp.beans.parameter.BaseParameter;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;
import com.melmetor.wanchang.mvp.view.activity.main.MainActivity;
import com.melmetor.wanchang.mvp.view.activity.message.SystemMessageActivity;
import com.melmetor.wanchang.mvp.view.activity.message.chat.ChatActivity;
import com.melmetor.wanchang.mvp.view.adapter.message.MessageListAdapter;
import com.melmetor.wanchang.mvp.view.fragment.base.TitleFragment;
import com.melmetor.wanchang.mvp.view.widget.itemdecoration.DiyDividerItemDecoration;
import com.melmetor.wanchang.utlis.Preference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MessageFragment extends TitleFragment implements XRecyclerView.LoadingListener, OnRecyclerItemListener, OKHttpUIUpdataListener, SwipeRefreshLayout.OnRefreshListener {
    private XRecyclerView mRv_message_list;
    private SwipeRefreshLayout mSrl_message_list;
    /**
     * True while the latest request is a load-more. It decides which page requestData sends and
     * whether onSuccess replaces or appends rows.
     */
    private boolean isMore;
    private MessageListAdapter mMessageListAdapter;
    private BaseParameter mBaseParameter;
    private OKHttpRequestModel mOkHttpRequestModel;
    /**
     * Badge inside the header view; it is looked up in the separately inflated header, not in the
     * fragment layout.
     */
    private TextView mTv_system_count;
    /**
     * Optional; onSuccess checks it for null before reporting the system count.
     */
    private OnUpdataMessageCountListener onUpdataMessageCountListener;

    @Override
    protected void onInitViewNew(View view) {
        mTitleView.setTitle("消息");
        mTitleView.setBackVisibility(View.GONE);
        mSrl_message_list = (SwipeRefreshLayout) findViewById(R.id.srl_message_list);
        mSrl_message_list.setOnRefreshListener(this);
        mSrl_message_list.setColorSchemeResources(R.color.theme_color);
        initListView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the list reloads from page 1.
        if (!hidden) {
            isMore = false;
            requestData();
        }
    }

    public void setOnUpdataMessageCountListener(OnUpdataMessageCountListener onUpdataMessageCountListener) {
        this.onUpdataMessageCountListener = onUpdataMessageCountListener;
    }

    private void initListView() {
        //头部
        View messageHead = View.inflate(getActivity(), R.layout.layout_messagehead, null);
        mTv_system_count = (TextView) messageHead.findViewById(R.id.tv_system_count);
        messageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
            }
        });
        //消息
        mRv_message_list = (XRecyclerView) findViewById(R.id.rv_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mMessageListAdapter = new MessageListAdapter();
        // Pull-down refresh belongs to the SwipeRefreshLayout, so the list's own pull refresh is
        // off and the list only loads more.
        mRv_message_list.setPullRefreshEnabled(false);
        mRv_message_list.setLoadingListener(this);
        mRv_message_list.setLoadingMoreEnabled(true);
        mRv_message_list.setLoadingMoreProgressStyle(2);
        mRv_message_list.setLayoutManager(layoutManager);
        mRv_message_list.addItemDecoration(new DiyDividerItemDecoration(getActivity(), 0, 0, 1, messageHead));
        mRv_message_list.addHeaderView(messageHead);
        mRv_message_list.setAdapter(mMessageListAdapter);
        mMessageListAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void onInitData() {
        mOkHttpRequestModel = new OKHttpRequestModel(this);
        mBaseParameter = new BaseParameter();
        requestData();
    }

    private void requestData() {
        Map<String, String> stringMap = new HashMap<>();
        // uid falls back to an empty string when no id is stored.
        stringMap.put("uid", Preference.get("id", ""));
        // Anything but a load-more restarts at page 1.
        if (!isMore) {
            mBaseParameter.setPageNo(1);
        }
        stringMap.put("pageNo", "" + mBaseParameter.getPageNo());
        stringMap.put("pageSize", "" + mBaseParameter.getPageSize());
        mOkHttpRequestModel.okhHttpPost(ConstantUrl.messageList, stringMap, new MessageListBean());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_message;
    }


    @Override
    public void onRefresh() {
        isMore = false;
        requestData();
    }

    /**
     * 收到其它消息更新消息列表
     */
    public void onMsgReceiveRefresh() {
        // requestData answers asynchronously, so the first row's unread count is patched right
        // away on the rows already shown; onSuccess patches it again when the new page arrives.
        isMore = false;
        requestData();
        refreshMessageListFristCount();
    }

    //更新列表第一条消息的未读数量
    private void refreshMessageListFristCount() {
        // Only row 0 is touched, and nothing happens while the adapter has no rows; the whole list
        // is redrawn after the change.
        List<MessageListBean.EMessageInfo.ListBean> datas = mMessageListAdapter.getDatas();
        if (datas != null) {
            int size = datas.size();
            if (size > 0) {
                MessageListBean.EMessageInfo.ListBean listBean = datas.get(0);
                listBean.setNum("" + MainActivity.unreadMsgCount);
                mMessageListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        isMore = true;
        requestData();
    }

    @Override
    public void onItemClick(View v, RecyclerView.Adapter adapter, Object data) {
        String userId = Preference.get("id", "");
        Log.d("LOGCAT", "UserId" + userId);
        if (data instanceof MessageListBean.EMessageInfo.ListBean) {
            MessageListBean.EMessageInfo.ListBean listBean = (MessageListBean.EMessageInfo.ListBean) data;
            // The chat peer id is the row's lawyer value with an "ls" prefix, so lawyer 15 gives
            // ls15.
            String lsId = "ls" + listBean.getLawyer();

            // The peer's avatar and name go into Preference, while the row's id, name, problem and
            // type travel in the bundle.
            Preference.put(ConstantString.OTHER_HEAD, listBean.getAvatar());
            Preference.put(ConstantString.OTHER_NAME, listBean.getName());
            Bundle bundle = new Bundle();
            bundle.putString("pro_id", listBean.getId());
            bundle.putString("tochat_name", listBean.getName());//环信的昵称
            bundle.putString("problem", listBean.getProblem());
            bundle.putString("type", listBean.getType());

            // With a logged-in HyEngine session the conversation opens directly; otherwise login
            // is given the stored user id together with the same peer id and bundle.
            if (HyEngine.isLogin()) {
                HyEngine.startConversationSingle(getActivity(), lsId, bundle, ChatActivity.class);
            } else {
                HyEngine.login(getActivity(), Preference.get("id", ""), true, lsId, bundle);
                Log.d("LOGCAT", "userId" + Preference.get("id", ""));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object data, int requestID) {
        // Every reply stops the spinners: the swipe spinner if it is running, and the footer
        // spinner after a load-more.
        if (mSrl_message_list.isRefreshing()) {
            mSrl_message_list.setRefreshing(false);
        }

        if (isMore) {
            mRv_message_list.refreshComplete();
        }

        // Row 0 of a page-1 load gets MainActivity.unreadMsgCount, as in
        // refreshMessageListFristCount; pages appended by load-more keep their own counts.
        if (data instanceof MessageListBean) {
            MessageListBean messageListBean = (MessageListBean) data;
            List<MessageListBean.EMessageInfo.ListBean> listBeanList = messageListBean.getE().getList();
            if (listBeanList != null) {
                int size = listBeanList.size();
                if (size > 0 && !isMore) {
                    MessageListBean.EMessageInfo.ListBean listBean = listBeanList.get(0);
                    listBean.setNum("" + MainActivity.unreadMsgCount);
                }
            }
            if (!isMore) {
                // The header badge and the listener are updated only on page-1 loads, using the o
                // part of the reply.
                MessageListBean.OMessageInfo oMessageInfo = messageListBean.getO();
                // An empty xt leaves the badge as it was. A positive count shows the badge capped
                // at "99", so "150" shows 99 and "7" shows 7; zero or less hides it.
                if (mTv_system_count != null && !TextUtils.isEmpty(oMessageInfo.getXt())) {
                    int xtMessageCount = Integer.parseInt(oMessageInfo.getXt());
                    if (xtMessageCount > 0) {
                        mTv_system_count.setVisibility(View.VISIBLE);
                        if (xtMessageCount > 99) {
                            mTv_system_count.setText("99");
                        } else {
                            mTv_system_count.setText(oMessageInfo.getXt());
                        }
                    } else {
                        mTv_system_count.setVisibility(View.GONE);
                    }
                }
                mMessageListAdapter.refreshData(listBeanList);
                if (onUpdataMessageCountListener != null) {
                    // The listener receives the raw xt string, even when it is empty.
                    onUpdataMessageCountListener.onUpdataMessageCount(oMessageInfo.getXt());
                }
            } else {
                mMessageListAdapter.addDatas(listBeanList);
            }
            // Only a non-empty page moves pageNo forward: past page 1 after a page-1 load, so two
            // page-1 replies (onInitData and onResume) still leave it at 2.
            if (listBeanList != null && listBeanList.size() > 0) {
                // For example, a load-more that asked for page 3 and got rows sets pageNo to 4.
                mBaseParameter.setPageNo(isMore ? mBaseParameter.getPageNo() + 1 : 2);
            }
        }
    }

    @Override
    public void onResume() {
        // Row 0 is patched on the rows already shown, then data is requested. isMore is not reset
        // here, so the page sent, and whether onSuccess replaces or appends, follow the last
        // gesture.
        super.onResume();
        refreshMessageListFristCount();
        requestData();
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Errors and server failures only stop the spinners; the rows, the badge and pageNo stay
        // as they were.
        if (mSrl_message_list.isRefreshing()) {
            mSrl_message_list.setRefreshing(false);
        }
        if (isMore) {
            mRv_message_list.refreshComplete();
        }
    }

    @Override
    public void onFailure(C_CodeBean c_codeBean) {
        if (mSrl_message_list.isRefreshing()) {
            mSrl_message_list.setRefreshing(false);
        }

        if (isMore) {
            mRv_message_list.refreshComplete();
        }
    }

    /**
     * 更新系统消息未读数量的回调
     */
    public interface OnUpdataMessageCountListener {
        /**
         * messageCount is the system unread count exactly as the server sent it, and it may be
         * empty.
         */
        void onUpdataMessageCount(String messageCount);
    }

}
