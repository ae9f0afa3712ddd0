/*
 * Groups the texts of a VIP page as parsed from a reply: three title-and-content blocks named
 * question, template and rights, plus a vip block that adds an info line. The outer class only
 * holds references, and every field is null until its setter runs, so readers must check each
 * block before use.
 */
package com.melmetor.wanchang.model;

public class UserVipData {
    private TextBean question;
    private TextBean template;
    private TextBean rights;
    private VipBean vip;

    public TextBean getQuestion() { return question; }
    public void setQuestion(TextBean question) { this.question = question; }
    public TextBean getTemplate() { return template; }
    public void setTemplate(TextBean template) { this.template = template; }
    public TextBean getRights() { return rights; }
    public void setRights(TextBean rights) { this.rights = rights; }
    public VipBean getVip() { return vip; }
    public void setVip(VipBean vip) { this.vip = vip; }

    /**
     * Shared by question, template and rights; either string may be null.
     */
    public static class TextBean {
        private String title;
        private String content;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }

    /**
     * Has TextBean's two strings plus info, but the two types are unrelated, so a TextBean can't
     * stand in for it.
     */
    public static class VipBean {
        private String title;
        private String content;
        private String info;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getInfo() { return info; }
        public void setInfo(String info) { this.info = info; }
    }
}
