/*
 * Holds damages and funeral expense lines, two lists of detailed items for family and others, and
 * a document reference. Both lists use OthersBean, so an item has the same shape in either list.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class CounterTraffic {
    private FeeBean damages;
    private FeeBean funeral_expenses;
    /**
     * Both lists stay null, not empty, if they are never set.
     */
    private List<OthersBean> family;
    private List<OthersBean> others;
    private DocBean doc;

    public FeeBean getDamages() { return damages; }
    public void setDamages(FeeBean damages) { this.damages = damages; }
    public FeeBean getFuneral_expenses() { return funeral_expenses; }
    public void setFuneral_expenses(FeeBean funeral_expenses) { this.funeral_expenses = funeral_expenses; }
    public List<OthersBean> getFamily() { return family; }
    public void setFamily(List<OthersBean> family) { this.family = family; }
    public List<OthersBean> getOthers() { return others; }
    public void setOthers(List<OthersBean> others) { this.others = others; }
    public DocBean getDoc() { return doc; }
    public void setDoc(DocBean doc) { this.doc = doc; }

    /**
     * A two-field title/val pair, distinct from CounterSue's three-field FeeBean of the same name.
     */
    public static class FeeBean {
        private String title;
        private String val;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }

    public static class OthersBean {
        /**
         * The only int field among these beans. It defaults to 0 when unset, so 0 can't tell an
         * unset id from a real one.
         */
        private int id;
        private String title;
        /**
         * Secondary text beside the title; may be null.
         */
        private String sub_title;
        private String val;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getSub_title() { return sub_title; }
        public void setSub_title(String sub_title) { this.sub_title = sub_title; }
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
