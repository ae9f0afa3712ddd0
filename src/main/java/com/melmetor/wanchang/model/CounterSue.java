/*
 * Three fee lines, for accept, apply and keep, each with a title, a value and a maximum, plus a
 * document id/title reference.
 */
package com.melmetor.wanchang.model;

public class CounterSue {
    private FeeBean accept_fee;
    private FeeBean apply_fee;
    private FeeBean keep_fee;
    private DocBean doc;

    public FeeBean getAccept_fee() { return accept_fee; }
    public void setAccept_fee(FeeBean accept_fee) { this.accept_fee = accept_fee; }
    public FeeBean getApply_fee() { return apply_fee; }
    public void setApply_fee(FeeBean apply_fee) { this.apply_fee = apply_fee; }
    public FeeBean getKeep_fee() { return keep_fee; }
    public void setKeep_fee(FeeBean keep_fee) { this.keep_fee = keep_fee; }
    public DocBean getDoc() { return doc; }
    public void setDoc(DocBean doc) { this.doc = doc; }

    /**
     * Unrelated to the FeeBean classes in CounterLawyer and CounterTraffic despite the shared
     * name; each is its own nested class.
     */
    public static class FeeBean {
        private String title;
        private String val;
        /**
         * Only this FeeBean has a max. Nothing checks val against it, and both are strings.
         */
        private String max;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
        public String getMax() { return max; }
        public void setMax(String max) { this.max = max; }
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
