/*
 * Lists PicBean items in rows inflated from item_pic. Each row gets a PicHolder built from the
 * inflated view, the context and this adapter, and the class's generic arguments fix the item and
 * holder types.
 */
package com.melmetor.wanchang.mvp.view.adapter.home;

import android.content.Context;
import android.view.View;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.home.PicBean;
import com.melmetor.wanchang.mvp.view.adapter.base.RecyclerBaseAdapter;
import com.melmetor.wanchang.mvp.view.holder.home.PicHolder;

public class PicAdapter extends RecyclerBaseAdapter<PicBean, PicHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.item_pic;
    }

    @Override
    public PicHolder createViewHolder(View v, Context context, int viewType) {
        return new PicHolder(v, context, this);
    }
}
