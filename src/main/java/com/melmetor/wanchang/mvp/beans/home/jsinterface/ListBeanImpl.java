/*
 * Declares String getter and setter pairs for a list item's scalar fields, plus a UserBean
 * accessor. Every scalar field, including money, day_num and status, is typed String, so callers
 * must parse any value they treat as a number.
 */
package com.melmetor.wanchang.mvp.beans.home.jsinterface;

/**
 * 拼团列表项的父类接口
 */
public interface ListBeanImpl {
    String getName();

    void setName(String name);

    String getDu();

    void setDu(String du);

    String getId();

    void setId(String id);

    String getDay_num();

    void setDay_num(String day_num);

    String getImgs();

    void setImgs(String imgs);

    String getStatus();

    void setStatus(String status);

    String getUid();

    void setUid(String uid);

    String getAddtime();

    void setAddtime(String addtime);

    String getMoney();

    void setMoney(String money);

    UserBean getUser();

    void setUser(UserBean user);

    String getYu();

    void setYu(String yu);

    /**
     * A class declared in an interface is implicitly public and static, so it can be created on
     * its own. It has no constructor or initializers, so nickname and head stay null until their
     * setters run.
     */
    class UserBean{
        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        private String nickname;
        private String head;
    }
}
