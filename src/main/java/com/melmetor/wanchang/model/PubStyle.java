/*
 * Holds only a String id, null until set, with one getter and setter.
 */
package com.melmetor.wanchang.model;

public class PubStyle {
    private String id;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
