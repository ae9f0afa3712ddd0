/*
 * Holds three plain String fields, event, content and attribute, with accessors; nothing parses
 * attribute here, unlike Msg, which reads its attribute as JSON.
 */
package com.melmetor.wanchang.model;

public class MsgLogin {
    private String event;
    private String content;
    private String attribute;

    public String getEvent() { return event; }
    public void setEvent(String event) { this.event = event; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAttribute() { return attribute; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
}
