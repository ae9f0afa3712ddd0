/*
 * Binds one message row: its title, its time, and a horn icon that is red for unread and grey
 * otherwise. Tapping the row opens ConsultDetailActivity with the message id and a fixed "消息详情"
 * title, but only for some message types.
 */
package com.melmetor.wanchang.mvp.view.holder.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantString;
import com.melmetor.wanchang.mvp.beans.mine.MessageBean;
import com.melmetor.wanchang.mvp.view.activity.mine.ConsultDetailActivity;
import com.melmetor.wanchang.mvp.view.holder.base.RecyclerBaseHolder;

public class MessageHolder extends RecyclerBaseHolder<MessageBean.OBean.ListBean> {
    private ImageView imageView_forhead_message;
    private TextView textView_messageContent, textView_time_message;
    private ViewGroup viewgroup_adapter_father;

    public MessageHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
        super(itemView, context, adapter);
        imageView_forhead_message = (ImageView) itemView.findViewById(R.id.imageView_forhead_message);
        textView_messageContent = (TextView) itemView.findViewById(R.id.textView_messageContent);
        textView_time_message = (TextView) itemView.findViewById(R.id.textView_time_message);
        viewgroup_adapter_father = (ViewGroup) itemView.findViewById(R.id.viewgroup_adapter_father);
    }

    @Override
    public void bindHolder(int position) {
        textView_messageContent.setText(mData.getTitle());
        textView_time_message.setText(mData.getCtime());
        // Only a read value of exactly "0" gives the red icon; any other value, null included,
        // gives grey, and calling equals on the literal avoids a null check.
        imageView_forhead_message.setImageResource("0".equals(mData.getRead())?R.mipmap.message_laba_red2x:R.mipmap.message_laba_grey2x);
        // A new listener is set on each bind and reads mData when tapped, so a recycled row opens
        // the item it shows at that moment.
        viewgroup_adapter_father.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page opens only when the type is neither "3" nor "2"; a null type
                // also opens it. For example, type "1" opens the page and type "2" does nothing.
                if ((mData.getType() == null || !mData.getType().equals("3"))&&(mData.getType() == null || !mData.getType().equals("2"))) {
                    Intent intent = new Intent(mContext, ConsultDetailActivity.class);
                    intent.putExtra(ConstantString.MSG_ID, mData.getId());
                    intent.putExtra(ConstantString.TITLE_NAME, "消息详情");
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
