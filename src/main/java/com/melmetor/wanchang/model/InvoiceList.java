/*
 * Holds one invoice list row as four String fields with plain accessors. amount and created_at are
 * kept as text and nothing here parses them, so sorting or summing needs conversion by the caller.
 */
package com.melmetor.wanchang.model;

public class InvoiceList {
    private String head_name;
    private String amount;
    private String created_at;
    private String status;

    public String getHead_name() { return head_name; }
    public void setHead_name(String head_name) { this.head_name = head_name; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
