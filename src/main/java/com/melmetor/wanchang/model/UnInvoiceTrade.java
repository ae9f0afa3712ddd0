/*
 * Holds one trade row with five String fields and a boolean checked flag. checked is the only
 * non-text field; it starts false and changes only through setChecked, so each row carries its own
 * flag beside its data.
 */
package com.melmetor.wanchang.model;

public class UnInvoiceTrade {
    private String id;
    private String title;
    private String order_sn;
    private String created_at;
    /**
     * discount is text; parse it before summing and handle null.
     */
    private String discount;
    private boolean checked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getOrder_sn() { return order_sn; }
    public void setOrder_sn(String order_sn) { this.order_sn = order_sn; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
