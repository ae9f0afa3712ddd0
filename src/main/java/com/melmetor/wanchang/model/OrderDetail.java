/*
 * Holds one order's details as eighteen String fields with plain accessors and no logic. Every
 * value, including order_status, amount, created_at, images and comment_star, is kept as text and
 * is null until set, so callers parse and null-check before comparing or computing. The pay_ and
 * comment_ fields are set independently of the order fields, and nothing here ties them together
 * or checks them for consistency.
 */
package com.melmetor.wanchang.model;

public class OrderDetail {
    private String id;
    private String uid;
    private String name;
    private String order_sn;
    /**
     * order_status is a String, so comparisons against status values must use equals and handle
     * null.
     */
    private String order_status;
    private String product_id;
    private String product_title;
    private String description;
    private String amount;
    private String avatar;
    private String created_at;
    /**
     * images is one String, not a list; any splitting or JSON parsing of it happens outside this
     * class.
     */
    private String images;
    /**
     * attribute is likewise plain text here, unlike Msg, which parses its attribute as JSON.
     */
    private String attribute;
    private String pay_code;
    private String pay_tips;
    private String comment_at;
    private String comment_content;
    /**
     * comment_star is text, so a numeric star value needs parsing and a fallback for null or
     * non-numeric input.
     */
    private String comment_star;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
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
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getImages() { return images; }
    public void setImages(String images) { this.images = images; }
    public String getAttribute() { return attribute; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
    public String getPay_code() { return pay_code; }
    public void setPay_code(String pay_code) { this.pay_code = pay_code; }
    public String getPay_tips() { return pay_tips; }
    public void setPay_tips(String pay_tips) { this.pay_tips = pay_tips; }
    public String getComment_at() { return comment_at; }
    public void setComment_at(String comment_at) { this.comment_at = comment_at; }
    public String getComment_content() { return comment_content; }
    public void setComment_content(String comment_content) { this.comment_content = comment_content; }
    public String getComment_star() { return comment_star; }
    public void setComment_star(String comment_star) { this.comment_star = comment_star; }
}
