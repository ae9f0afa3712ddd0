/*
 * Contract for an adapter: the layout id its rows are inflated from, and how to build the holder
 * for each inflated view.
 */
package com.melmetor.wanchang.mvp.view.adapter.base.interf;

import android.content.Context;
import android.view.View;

public interface IAdapter<H> {

    int getLayoutId();

    H createViewHolder(View view, Context context, int viewType);
}
