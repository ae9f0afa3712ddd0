/*
 * Carries a VIP order as parsed from a reply: the plan id, the order number and status, the
 * amount, and the pay_code and pay_tips strings for the payment step. Every field is a string, and
 * nothing is checked or converted here.
 */
package com.melmetor.wanchang.model;

public class VipOrder {
    private String vip_id;
    private String order_sn;
    private String order_status;
    private String amount;
    /**
     * Held as an opaque string; this class neither parses nor validates it.
     */
    private String pay_code;
    private String pay_tips;

    public String getVip_id() { return vip_id; }
    public void setVip_id(String vip_id) { this.vip_id = vip_id; }
    public String getOrder_sn() { return order_sn; }
    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
    public String getOrder_status() { return order_status; }
    public void setOrder_status(String order_status) { this.order_status = order_status; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getPay_code() { return pay_code; }
    public void setPay_code(String pay_code) { this.pay_code = pay_code; }
    public String getPay_tips() { return pay_tips; }
    public void setPay_tips(String pay_tips) { this.pay_tips = pay_tips; }
}
