/*
 * Holds eight message fields matching Msg's id, sn, from, to, content, attribute, type and time,
 * but has no local_id, user_id, hasRead, status or servermsgid. No conversion to Msg is defined
 * here, so a caller copies the fields across and fills the missing ones itself.
 */
package com.melmetor.wanchang.model;

public class NetMsg {
    private String id;
    private String sn;
    private String from;
    private String to;
    private String content;
    private String attribute;
    private int type;
    private long time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAttribute() { return attribute; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
