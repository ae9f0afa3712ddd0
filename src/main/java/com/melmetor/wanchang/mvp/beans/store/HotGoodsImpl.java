/*
 * A contract for a hot goods item, made of getter and setter pairs for name, price, listpic and
 * id, all typed String.
 */
package com.melmetor.wanchang.mvp.beans.store;

public interface HotGoodsImpl {
    String getName();

    void setName(String name);

    String getPrice();

    void setPrice(String price);

    String getListpic();

    void setListpic(String listpic);

    String getId();

    void setId(String id);
}
