/*
 * Lists MyCollectionBean list entries in rows inflated from the shared item_goods_list layout.
 * Each row gets a MyCollectionHolder built with the inflated view, the context and this adapter,
 * which does the binding.
 */
package com.melmetor.wanchang.mvp.view.adapter.mine;

import android.content.Context;
import android.view.View;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.mine.MyCollectionBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.mine.MyCollectionHolder;

public class MyCollectionAdapter extends RecyclerBaseAdapter<MyCollectionBean.OBean.ListBean, MyCollectionHolder> {
    @Override
    public int getLayoutId() {
        return R.layout.item_goods_list;
    }

    @Override
    public MyCollectionHolder createViewHolder(View v, Context context, int viewType) {
        return new MyCollectionHolder(v, context, this);
    }
}
