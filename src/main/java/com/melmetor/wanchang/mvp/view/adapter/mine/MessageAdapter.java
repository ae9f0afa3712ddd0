/*
 * Lists MessageBean list entries in rows inflated from item_message_list. Each row is bound by a
 * MessageHolder that receives the inflated view, the context and this adapter.
 */
package com.melmetor.wanchang.mvp.view.adapter.mine;

import android.content.Context;
import android.view.View;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.mine.MessageBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.mine.MessageHolder;

/**
 * 功能描述：消息中心
 */
public class MessageAdapter extends RecyclerBaseAdapter<MessageBean.OBean.ListBean, MessageHolder> {
    @Override
    public int getLayoutId() {
        return R.layout.item_message_list;
    }

    @Override
    public MessageHolder createViewHolder(View v, Context context, int viewType) {
        return new MessageHolder(v, context, this);
    }
}
