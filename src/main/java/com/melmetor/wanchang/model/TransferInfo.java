/*
 * Holds transfer details as five String fields, tips, name, bank, account and number, with plain
 * accessors and no checks. account and number are kept as text, so leading zeros survive;
 * converting them to numbers would drop those digits.
 */
package com.melmetor.wanchang.model;

public class TransferInfo {
    private String tips;
    private String name;
    private String bank;
    private String account;
    private String number;

    public String getTips() { return tips; }
    public void setTips(String tips) { this.tips = tips; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
}
