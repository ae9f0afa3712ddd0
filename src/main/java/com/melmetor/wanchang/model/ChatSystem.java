/*
 * Wraps a list of system entries, each carrying content, time, push title and attribute as
 * strings, with no behaviour beyond getters and setters.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class ChatSystem {
    /**
     * Null until setData is called; the getter hands back this same list reference.
     */
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private String content;
        private String time;
        private String push_title;
        private String attribute;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getPush_title() { return push_title; }
        public void setPush_title(String push_title) { this.push_title = push_title; }
        public String getAttribute() { return attribute; }
        public void setAttribute(String attribute) { this.attribute = attribute; }
    }
}
