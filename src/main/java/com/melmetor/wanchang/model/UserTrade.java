/*
 * Holds a list of trade records as parsed from a reply, each with a title, an amount, a discount
 * and a creation time, all kept as strings exactly as they arrive.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class UserTrade {
    /**
     * Null until setData is called, so callers that iterate it must check first.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    /**
     * Every value stays a String, so a caller that adds up or compares amounts must parse them
     * first.
     */
    public static class DataBean {
        private String title;
        private String amount;
        private String discount;
        private String created_at;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getAmount() { return amount; }
        public void setAmount(String amount) { this.amount = amount; }
        public String getDiscount() { return discount; }
        public void setDiscount(String discount) { this.discount = discount; }
        public String getCreated_at() { return created_at; }
        public void setCreated_at(String created_at) { this.created_at = created_at; }
    }
}
