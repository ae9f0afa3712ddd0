/*
 * Holds one user's profile as twelve String fields with plain accessors and no logic. Every value,
 * including sex, vip, vip_expired and quantity, is kept as text and is null until set, so callers
 * parse and null-check before treating them as flags, dates or numbers.
 */
package com.melmetor.wanchang.model;

public class UserInfo {
    private String id;
    private String username;
    private String nickname;
    private String mobile;
    private String email;
    private String avatar;
    private String sex;
    private String address;
    /**
     * vip is a String, not a boolean, so tests on it should put the literal first, as in
     * "x".equals(getVip()), to avoid a NullPointerException when it is null.
     */
    private String vip;
    private String vip_expired;
    /**
     * quantity is text as well; Integer.parseInt throws on null or empty input, so check it first.
     */
    private String quantity;
    private String recommend_id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getVip_expired() { return vip_expired; }
    public void setVip_expired(String vip_expired) { this.vip_expired = vip_expired; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getRecommend_id() { return recommend_id; }
    public void setRecommend_id(String recommend_id) { this.recommend_id = recommend_id; }
}
