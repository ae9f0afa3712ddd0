/*
 * A single emoji, identified only by its name string.
 */
package com.melmetor.wanchang.model;

public class Emoji {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
