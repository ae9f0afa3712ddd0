/*
 * Holds a fee range as min and max strings, a list of title/value fee lines, and a document
 * id/title pair. All values are text and nothing here parses them.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class CounterLawyer {
    /**
     * min and max are independent strings; nothing checks that min does not exceed max.
     */
    private String min;
    private String max;
    /**
     * Each FeeBean is a title/val pair; the list stays null if it is never set.
     */
    private List<FeeBean> criminal;
    private DocBean doc;

    public String getMin() { return min; }
    public void setMin(String min) { this.min = min; }
    public String getMax() { return max; }
    public void setMax(String max) { this.max = max; }
    public List<FeeBean> getCriminal() { return criminal; }
    public void setCriminal(List<FeeBean> criminal) { this.criminal = criminal; }
    public DocBean getDoc() { return doc; }
    public void setDoc(DocBean doc) { this.doc = doc; }

    public static class FeeBean {
        private String title;
        private String val;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }

    public static class DocBean {
        private String id;
        private String title;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }
}
