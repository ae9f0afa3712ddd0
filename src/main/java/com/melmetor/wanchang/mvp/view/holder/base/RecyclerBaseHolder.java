/*
 * Base RecyclerView holder that keeps the context, adapter and current item. setData must run
 * before bindHolder, because subclasses read mData while binding.
 */
package com.melmetor.wanchang.mvp.view.holder.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerBaseHolder<D> extends RecyclerView.ViewHolder {
    protected Context mContext;
    protected D mData;
    protected RecyclerView.Adapter mAdapter;

    public RecyclerBaseHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
        super(itemView);
        this.mContext = context;
        this.mAdapter = adapter;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(D data) {
        this.mData = data;
        // The item is also stored as the view's tag, so code holding only the view can reach it.
        itemView.setTag(data);
    }

    /**
     * 提供外部获取数据
     *
     * @return
     */
    public D getData() {
        return mData;
    }

    /**
     * 绑定holder数据
     *
     * @param position
     */
    public abstract void bindHolder(int position);

}
