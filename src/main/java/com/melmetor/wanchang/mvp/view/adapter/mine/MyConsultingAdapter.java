/*
 * Lists consulting records in rows inflated from item_myconsulting. Each row shows an avatar, a
 * status label, a time and the question text. The typed holder reads its ListBean straight from
 * mData, with no cast needed.
 */
package com.melmetor.wanchang.mvp.view.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.mine.MyConsultingBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.base.RecyclerBaseHolder;

/**
 * 功能描述：我的咨询
 */
public class MyConsultingAdapter extends RecyclerBaseAdapter<MyConsultingBean.OBean.ListBean, MyConsultingAdapter.MyConsultingHolder> {
    @Override
    public int getLayoutId() {
        return R.layout.item_myconsulting;
    }

    @Override
    public MyConsultingHolder createViewHolder(View v, Context context, int viewType) {
        return new MyConsultingHolder(v, context, this);
    }

    /**
     * Typing the holder with ListBean lets bindHolder call the bean's getters on mData directly.
     */
    public class MyConsultingHolder extends RecyclerBaseHolder<MyConsultingBean.OBean.ListBean> {

        private ImageView imageView_head_myconsulting;
        private TextView textView_state_myconsulting;
        private TextView textView_time_myconsulting;
        private TextView textView_title_myconsulting;

        public MyConsultingHolder(View itemView, Context mContext, RecyclerView.Adapter mAdapter) {
            super(itemView, mContext, mAdapter);
            imageView_head_myconsulting = ((ImageView) itemView.findViewById(R.id.imageView_head_myconsulting));
            textView_state_myconsulting = ((TextView) itemView.findViewById(R.id.textView_state_myconsulting));
            textView_time_myconsulting = ((TextView) itemView.findViewById(R.id.textView_time_myconsulting));
            textView_title_myconsulting = ((TextView) itemView.findViewById(R.id.textView_title_myconsulting));
        }

        @Override
        public void bindHolder(int position) {

            // If the avatar fails to load, the headplace image is shown in its place.
            Glide.with(mContext).load(mData.getAvatar()).error(R.mipmap.headplace).into(imageView_head_myconsulting);

            // Only type "2" counts as finished (已完成); every other value, including unknown ones,
            // shows as in progress (处理中). getType() must not be null, because equals is called on
            // it.
            String state = "处理中";
            if(mData.getType().equals("2")){
                state = "已完成";
                // Both branches set a colour so that a recycled row never keeps the colour from
                // the state it showed before.
                textView_state_myconsulting.setTextColor(mContext.getResources().getColor(R.color.txt_a4a4a4));
            }else{
                textView_state_myconsulting.setTextColor(mContext.getResources().getColor(R.color.txt_fe9e46));
            }
            textView_state_myconsulting.setText(state);

            textView_time_myconsulting.setText(mData.getAddtime());
            textView_title_myconsulting.setText(mData.getProblem());

        }
    }
}
