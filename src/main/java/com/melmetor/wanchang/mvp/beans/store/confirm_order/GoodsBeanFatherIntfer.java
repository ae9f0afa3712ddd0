/*
 * A contract of String getter and setter pairs for name, pic, num, id, skuid and price. Because
 * num and price are strings, any arithmetic on them needs parsing first.
 */
package com.melmetor.wanchang.mvp.beans.store.confirm_order;

public interface GoodsBeanFatherIntfer {

    String getName();

    void setName(String name);

    String getPic();

    void setPic(String pic);

    String getNum();

    void setNum(String num);

    String getId();

    void setId(String id);

    String getSkuid();

    void setSkuid(String skuid);

    String getPrice();

    void setPrice(String price);

}
