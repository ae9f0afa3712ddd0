/*
 * Wraps a list of posts: data holds DataBean items, each with id, title, sub_title, thumb and pv
 * as strings. data is null until set, so callers check it before iterating. DataBean is
 * Serializable on its own while the wrapper is not, so single items can go through Java
 * serialization but a whole PostsList cannot.
 */
package com.melmetor.wanchang.model;

import java.io.Serializable;
import java.util.List;

public class PostsList {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean implements Serializable {
        private String id;
        private String title;
        private String sub_title;
        private String thumb;
        private String pv;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getSub_title() { return sub_title; }
        public void setSub_title(String sub_title) { this.sub_title = sub_title; }
        public String getThumb() { return thumb; }
        public void setThumb(String thumb) { this.thumb = thumb; }
        public String getPv() { return pv; }
        public void setPv(String pv) { this.pv = pv; }
    }
}
