/*
 * Holds one auto-reply keyword, read and written through its getter and setter.
 */
package com.melmetor.wanchang.model;

public class AutoReplyData {
    private String keyword;

    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
}
