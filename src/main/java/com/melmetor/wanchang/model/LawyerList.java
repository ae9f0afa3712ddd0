/*
 * Holds one lawyer list row as eight String fields with plain accessors and no logic. work_year,
 * subscribe_count, order_star_all and order_star_num are kept as text and are null until set, so
 * any arithmetic on them must parse first and handle null or non-numeric text.
 */
package com.melmetor.wanchang.model;

public class LawyerList {
    private String id;
    private String name;
    private String avatar;
    private String work_year;
    private String description;
    private String subscribe_count;
    /**
     * order_star_all and order_star_num are separate strings; nothing here combines or checks them
     * against each other.
     */
    private String order_star_all;
    private String order_star_num;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getWork_year() { return work_year; }
    public void setWork_year(String work_year) { this.work_year = work_year; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSubscribe_count() { return subscribe_count; }
    public void setSubscribe_count(String subscribe_count) { this.subscribe_count = subscribe_count; }
    public String getOrder_star_all() { return order_star_all; }
    public void setOrder_star_all(String order_star_all) { this.order_star_all = order_star_all; }
    public String getOrder_star_num() { return order_star_num; }
    public void setOrder_star_num(String order_star_num) { this.order_star_num = order_star_num; }
}
