/*
 * Describes one VIP plan as parsed from a reply: ids, name, term, text, normal and discounted
 * prices, discount label and sort key, all as strings, plus a local clickable flag. The strings
 * are taken as given, so sort and the prices must be parsed before they are compared or used in
 * sums.
 */
package com.melmetor.wanchang.model;

public class VipList {
    private String id;
    private String vip_name;
    private String vip_expire;
    private String vip_info;
    private String price;
    private String discount_price;
    private String vip_discount;
    /**
     * Kept as text, so ordering by it directly compares characters: "10" sorts before "9".
     */
    private String sort;
    /** local; public: CompanyVipUI writes it as clickable, the others use isClickable/setClickable */
    public boolean clickable;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getVip_name() { return vip_name; }
    public void setVip_name(String vip_name) { this.vip_name = vip_name; }
    public String getVip_expire() { return vip_expire; }
    public void setVip_expire(String vip_expire) { this.vip_expire = vip_expire; }
    public String getVip_info() { return vip_info; }
    public void setVip_info(String vip_info) { this.vip_info = vip_info; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getDiscount_price() { return discount_price; }
    public void setDiscount_price(String discount_price) { this.discount_price = discount_price; }
    public String getVip_discount() { return vip_discount; }
    public void setVip_discount(String vip_discount) { this.vip_discount = vip_discount; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    /**
     * The same public field the direct writes reach, so both paths see one value; like any boolean
     * field it starts false.
     */
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
}
