/*
 * Lists hot information entries in rows inflated from item_hot_information. Each row shows a
 * center-cropped image, a title and a line made of the add time and info text, with the time drawn
 * in the theme colour. As with other raw-typed adapters here, the holder checks the item's type
 * before casting and binding.
 */
package com.melmetor.wanchang.mvp.view.adapter.information;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.hot.HotInformationBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.base.RecyclerBaseHolder;

public class HotInformationAdapter extends RecyclerBaseAdapter {

    @Override
    public int getLayoutId() {
        return R.layout.item_hot_information;
    }

    @Override
    public Object createViewHolder(View v, Context context, int viewType) {
        return new HotInformationHolder(v, context, this);
    }

    /**
     * Finds its views once at construction; binding then only fills them.
     */
    public class HotInformationHolder extends RecyclerBaseHolder {

        private final ImageView mIv_information;
        private final TextView mTv_information_title;
        private final TextView mTv_information_content;
        private final TextView mTv_show_detail;

        public HotInformationHolder(View itemView, Context mContext, RecyclerView.Adapter mAdapter) {
            super(itemView, mContext, mAdapter);
            mIv_information = (ImageView) itemView.findViewById(R.id.iv_information);
            mTv_information_title = (TextView) itemView.findViewById(R.id.tv_information_title);
            mTv_information_content = (TextView) itemView.findViewById(R.id.tv_information_content);
            mTv_show_detail = (TextView) itemView.findViewById(R.id.tv_show_detail);
        }

        @Override
        public void bindHolder(int position) {
            // Rows whose item is not a ListBean are skipped and keep their previous content.
            if (mData instanceof HotInformationBean.HotInformationInfo.ListBean) {
                HotInformationBean.HotInformationInfo.ListBean listBean = (HotInformationBean.HotInformationInfo.ListBean) mData;
                Glide.with(itemView.getContext()).load(listBean.getSmeta()).skipMemoryCache(false).centerCrop().into(mIv_information);
                mTv_information_title.setText(listBean.getTitle());
                // The line is the add time, one space, then the info. The span below must cover
                // exactly the time part, so it is measured from getAddtime(), which must not be
                // null here.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(listBean.getAddtime()+" "+listBean.getInfo());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(itemView.getResources().getColor(R.color.theme_color));
                // The span runs from 0 to the time's length, end excluded. For a 5-character time
                // it colours indices 0 to 4, and the space and info keep the default colour.
                // INCLUSIVE_EXCLUSIVE means text inserted at the start takes the colour and text
                // appended after the time does not.
                spannableStringBuilder.setSpan(foregroundColorSpan,0,listBean.getAddtime().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTv_information_content.setText(spannableStringBuilder);
            }
        }
    }
}
