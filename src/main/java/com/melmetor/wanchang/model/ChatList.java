/*
 * Holds a list of chat entries. Each entry is an order-linked record with an id, order number,
 * amount, avatar, creation time, description, name and product title. The outer class only wraps
 * the list, and every entry is a plain getter/setter bean with no checks.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class ChatList {
    /**
     * Null until setData is called; getData returns this same list reference, not a copy, so
     * changes made through it are seen by every holder.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String id;
        private String order_sn;
        /**
         * Kept as text: nothing here parses or range-checks it, so any arithmetic needs a
         * conversion first.
         */
        private String amount;
        private String avatar;
        private String created_at;
        private String description;
        private String name;
        private String product_title;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getOrder_sn() { return order_sn; }
        public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
        public String getAmount() { return amount; }
        public void setAmount(String amount) { this.amount = amount; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getCreated_at() { return created_at; }
        public void setCreated_at(String created_at) { this.created_at = created_at; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getProduct_title() { return product_title; }
        public void setProduct_title(String product_title) { this.product_title = product_title; }
    }
}
