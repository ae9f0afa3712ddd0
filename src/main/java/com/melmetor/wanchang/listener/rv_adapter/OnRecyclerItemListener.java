/*
 * A generic callback that receives a View, a RecyclerView adapter and data of type T.
 */
package com.melmetor.wanchang.listener.rv_adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRecyclerItemListener<T> {

    void onItemClick(View view,RecyclerView.Adapter adapter, T data);
}
