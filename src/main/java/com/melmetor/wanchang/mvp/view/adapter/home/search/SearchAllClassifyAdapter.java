/*
 * Lists search categories in rows inflated from item_allclassify, each showing an icon, a name and
 * a child line. The adapter is declared with raw types, so it creates untyped holders. Each holder
 * checks its item's type at bind time before casting it.
 */
package com.melmetor.wanchang.mvp.view.adapter.home.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.home.search.SearchAllClassifyBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.base.RecyclerBaseHolder;

/**
 * Raw supertype: neither items nor holders are typed, so createViewHolder returns Object and
 * holders must cast mData themselves.
 */
public class SearchAllClassifyAdapter extends RecyclerBaseAdapter {
    @Override
    public int getLayoutId() {
        return R.layout.item_allclassify;
    }

    @Override
    public Object createViewHolder(View v, Context context, int viewType) {
        return new SearchAllClassifyHolder(v,context,this);
    }

    /**
     * Looks up its three views once in the constructor so binding does no findViewById calls.
     */
    private class SearchAllClassifyHolder extends RecyclerBaseHolder{
        private final ImageView mIv_allclassify;
        private final TextView mTv_allclassify_title;
        private final TextView mTv_allclassify_content;

        public SearchAllClassifyHolder(View itemView, Context mContext, RecyclerView.Adapter mAdapter) {
            super(itemView, mContext, mAdapter);
            mIv_allclassify = ((ImageView) itemView.findViewById(R.id.iv_allclassify));
            mTv_allclassify_title = ((TextView) itemView.findViewById(R.id.tv_allclassify_title));
            mTv_allclassify_content = ((TextView) itemView.findViewById(R.id.tv_allclassify_content));

        }

        @Override
        public void bindHolder(int position) {
            // Only a SearchAllClassifyInfo item is drawn; any other item leaves the row's views
            // untouched, so a recycled row keeps whatever it showed before.
            if(mData instanceof SearchAllClassifyBean.SearchAllClassifyInfo){
                SearchAllClassifyBean.SearchAllClassifyInfo searchAllClassifyInfo = (SearchAllClassifyBean.SearchAllClassifyInfo) mData;
                // The icon loads through Glide with the memory cache left on, so scrolling back to
                // a row can reuse an already decoded image.
                Glide.with(mContext).load(searchAllClassifyInfo.getIcon()).skipMemoryCache(false).into(mIv_allclassify);
                mTv_allclassify_title.setText(searchAllClassifyInfo.getName());
                mTv_allclassify_content.setText(searchAllClassifyInfo.getChild());
            }
        }
    }
}
