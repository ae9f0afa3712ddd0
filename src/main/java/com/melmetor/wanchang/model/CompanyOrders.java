/*
 * A list of company orders. Each entry holds identifiers, status, product, description, avatar,
 * user name and two timestamps as strings. The wrapper and its DataBean only store and return
 * values.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class CompanyOrders {
    /**
     * Null until setData runs; getData returns the same reference, not a copy.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String uid;
        private String order_sn;
        /**
         * A raw string: no enum or check limits which statuses may appear.
         */
        private String order_status;
        private String product_id;
        private String product_title;
        private String description;
        private String avatar;
        private String co_username;
        private String created_at;
        /**
         * Separate from created_at; both are plain text, so ordering or comparing them depends on
         * the format the setter was given, and either may be null.
         */
        private String comment_at;

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public String getOrder_sn() { return order_sn; }
        public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
        public String getOrder_status() { return order_status; }
        public void setOrder_status(String order_status) { this.order_status = order_status; }
        public String getProduct_id() { return product_id; }
        public void setProduct_id(String product_id) { this.product_id = product_id; }
        public String getProduct_title() { return product_title; }
        public void setProduct_title(String product_title) { this.product_title = product_title; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getCo_username() { return co_username; }
        public void setCo_username(String co_username) { this.co_username = co_username; }
        public String getCreated_at() { return created_at; }
        public void setCreated_at(String created_at) { this.created_at = created_at; }
        public String getComment_at() { return comment_at; }
        public void setComment_at(String comment_at) { this.comment_at = comment_at; }
    }
}
