/*
 * A company user's account details held as strings: uid, avatar, user name, mobile, name and
 * email. Getters and setters store and return the values unchanged.
 */
package com.melmetor.wanchang.model;

public class CompanyUser {
    private String uid;
    private String avatar;
    private String co_username;
    /**
     * The mobile and email fields get no format check; any string, or null, is accepted.
     */
    private String co_mobile;
    private String co_name;
    private String co_email;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getCo_username() { return co_username; }
    public void setCo_username(String co_username) { this.co_username = co_username; }
    public String getCo_mobile() { return co_mobile; }
    public void setCo_mobile(String co_mobile) { this.co_mobile = co_mobile; }
    public String getCo_name() { return co_name; }
    public void setCo_name(String co_name) { this.co_name = co_name; }
    public String getCo_email() { return co_email; }
    public void setCo_email(String co_email) { this.co_email = co_email; }
}
