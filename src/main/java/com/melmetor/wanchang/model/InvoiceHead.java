/*
 * Holds one invoice header record as nine plain String fields, each with a getter and setter. No
 * field is checked, trimmed or converted, so every value stays exactly as set and is null until
 * set. The accessor names keep their underscores, so bean-property lookups see head_name,
 * head_type and head_sn spelled that way.
 */
package com.melmetor.wanchang.model;

public class InvoiceHead {
    /**
     * id is a String, so compare it with equals, not ==.
     */
    private String id;
    private String type;
    private String head_name;
    private String head_type;
    private String head_sn;
    private String address;
    private String phone;
    private String bank;
    private String account;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getHead_name() { return head_name; }
    public void setHead_name(String head_name) { this.head_name = head_name; }
    public String getHead_type() { return head_type; }
    public void setHead_type(String head_type) { this.head_type = head_type; }
    public String getHead_sn() { return head_sn; }
    public void setHead_sn(String head_sn) { this.head_sn = head_sn; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
}
