/*
 * Binds one collected item: its picture is loaded from listpic, its name is shown as the title,
 * and its price is shown after a yen sign.
 */
package com.melmetor.wanchang.mvp.view.holder.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.mine.MyCollectionBean;
import com.melmetor.wanchang.mvp.view.holder.base.RecyclerBaseHolder;

public class MyCollectionHolder extends RecyclerBaseHolder<MyCollectionBean.OBean.ListBean> {

    private TextView tv_item_title, tv_item_price;
    private ImageView iv_store_picture;

    public MyCollectionHolder(View itemView, Context context, RecyclerView.Adapter adapter) {
        super(itemView, context, adapter);
        iv_store_picture = (ImageView) itemView.findViewById(R.id.iv_store_picture);
        tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
        tv_item_price = (TextView) itemView.findViewById(R.id.tv_item_price);
    }

    @Override
    public void bindHolder(int position) {
        // Glide loads the picture asynchronously into the view, so the image may appear after the
        // text.
        Glide.with(mContext).load(mData.getListpic()).into(iv_store_picture);
        tv_item_title.setText(mData.getName());
        // The price follows the yen sign and two spaces, so a price of "99" shows as "¥  99".
        tv_item_price.setText("¥  " + mData.getPrice());
    }
}
