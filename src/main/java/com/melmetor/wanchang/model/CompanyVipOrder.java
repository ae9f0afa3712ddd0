/*
 * One VIP purchase order: VIP id, payment type, order number, status and creation time, all held
 * as strings without checks.
 */
package com.melmetor.wanchang.model;

public class CompanyVipOrder {
    private String vip_id;
    /**
     * Free text; nothing here limits payment types to a fixed set.
     */
    private String paid_type;
    private String order_sn;
    private String order_status;
    private String created_at;

    public String getVip_id() { return vip_id; }
    public void setVip_id(String vip_id) { this.vip_id = vip_id; }
    public String getPaid_type() { return paid_type; }
    public void setPaid_type(String paid_type) { this.paid_type = paid_type; }
    public String getOrder_sn() { return order_sn; }
    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
    public String getOrder_status() { return order_status; }
    public void setOrder_status(String order_status) { this.order_status = order_status; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
}
