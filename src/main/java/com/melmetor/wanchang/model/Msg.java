/*
 * Represents one chat message for both storage and list display. MsgDao reads and writes the
 * thirteen persisted fields, while progress and the parsed attributes cache are transient and
 * never reach the table. getItemType returns type, so a multi-type list adapter picks its layout
 * from the stored message type. Keyed reads parse attribute lazily, and keyed writes change only
 * that cache until setAttribute() serializes it back.
 */
package com.melmetor.wanchang.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** A chat message, stored by MsgDao; attribute holds a JSON object of extra values. */
public class Msg implements MultiItemEntity {
    /**
     * Boxed so null can mean not yet inserted; MsgDao.hasKey tests it and updateKeyAfterInsert
     * fills it with the row id.
     */
    private Long local_id;
    private String id;
    private String user_id;
    private String sn;
    private String from;
    private String to;
    private int type;
    private String content;
    private long time;
    private String attribute;
    private int hasRead;
    private int status;
    private String servermsgid;
    private transient int progress;
    /** attribute parsed; setAttribute(key, value) writes here, setAttribute() writes it back to attribute */
    private transient JSONObject attributes;

    public Long getLocal_id() { return local_id; }
    public void setLocal_id(Long local_id) { this.local_id = local_id; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getAttribute() { return attribute; }
    public int getHasRead() { return hasRead; }
    public void setHasRead(int hasRead) { this.hasRead = hasRead; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getServermsgid() { return servermsgid; }
    public void setServermsgid(String servermsgid) { this.servermsgid = servermsgid; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    @Override
    public int getItemType() { return type; }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
        // Drops the cached parse so the next keyed read reparses the new text; keyed writes not
        // yet flushed by setAttribute() are lost.
        attributes = null;
    }

    private JSONObject attributes() {
        if (attributes == null) {
            try {
                // Null or empty text parses as an empty object, so keyed reads return their
                // defaults instead of failing.
                attributes = new JSONObject(attribute == null || attribute.isEmpty() ? "{}" : attribute);
            } catch (JSONException e) {
                // Malformed text also yields an empty object; the bad text stays in attribute
                // until setAttribute() overwrites it.
                attributes = new JSONObject();
            }
        }
        return attributes;
    }

    public void setAttribute(String key, Object value) {
        try {
            // When put rejects the pair, the exception is only printed and the cache keeps its
            // earlier contents.
            attributes().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before MsgDao binds the entity, since the DAO stores getAttribute(); e.g. after
     * setAttribute("w", 3) then setAttribute(), attribute holds {"w":3}.
     */
    public void setAttribute() { attribute = attributes().toString(); }

    public String getStringAttribute(String key, String def) { return attributes().optString(key, def); }
    public int getIntAttribute(String key, int def) { return attributes().optInt(key, def); }
    public long getLongAttribute(String key, long def) { return attributes().optLong(key, def); }
    public boolean getBooleanAttribute(String key, boolean def) { return attributes().optBoolean(key, def); }
}
