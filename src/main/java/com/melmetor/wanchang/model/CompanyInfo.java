/*
 * One company's profile held as strings: uid, name, business, address, vip and vip_expired, and
 * four counters. No getter converts or checks anything, so each one returns exactly what was set,
 * null included.
 */
package com.melmetor.wanchang.model;

public class CompanyInfo {
    private String uid;
    private String name;
    private String business;
    private String address;
    /**
     * The vip flag and its expiry are independent fields; nothing here keeps them consistent with
     * each other.
     */
    private String vip;
    private String vip_expired;
    /**
     * The four *_number counters are strings, so they must be parsed before any arithmetic and may
     * be null or non-numeric.
     */
    private String consult_number;
    private String file_number;
    private String meet_number;
    private String train_number;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBusiness() { return business; }
    public void setBusiness(String business) { this.business = business; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getVip_expired() { return vip_expired; }
    public void setVip_expired(String vip_expired) { this.vip_expired = vip_expired; }
    public String getConsult_number() { return consult_number; }
    public void setConsult_number(String consult_number) { this.consult_number = consult_number; }
    public String getFile_number() { return file_number; }
    public void setFile_number(String file_number) { this.file_number = file_number; }
    public String getMeet_number() { return meet_number; }
    public void setMeet_number(String meet_number) { this.meet_number = meet_number; }
    public String getTrain_number() { return train_number; }
    public void setTrain_number(String train_number) { this.train_number = train_number; }
}
