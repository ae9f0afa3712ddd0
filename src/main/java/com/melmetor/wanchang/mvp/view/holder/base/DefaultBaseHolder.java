/*
 * Base for holders that show one item of type D through setData.
 */
package com.melmetor.wanchang.mvp.view.holder.base;

import android.view.View;

public abstract class DefaultBaseHolder<D> {

    public DefaultBaseHolder(View contentView) {
    }

    /**
     * 设置数据
     *
     * @param data 数据源
     */
    public abstract void setData(D data);
}
