/*
 * A single chat message held as plain strings: id, sn, sender and receiver ids, type, content,
 * time and attribute, with getters and setters that do no validation.
 */
package com.melmetor.wanchang.model;

public class ChatMsg {
    private String id;
    private String sn;
    private String from_id;
    private String to_id;
    /**
     * Free text: nothing in this class limits it to a fixed set of values, and like every field
     * here it stays null until set.
     */
    private String type;
    private String content;
    private String time;
    private String attribute;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getFrom_id() { return from_id; }
    public void setFrom_id(String from_id) { this.from_id = from_id; }
    public String getTo_id() { return to_id; }
    public void setTo_id(String to_id) { this.to_id = to_id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAttribute() { return attribute; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
}
