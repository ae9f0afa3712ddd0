/*
 * Holds one slider entry as five String fields: id, title, image, information and sort. sort is
 * text, so ordering entries by it as text puts "10" before "9"; parse it to order numerically.
 */
package com.melmetor.wanchang.model;

public class PubSliders {
    private String id;
    private String title;
    private String image;
    private String information;
    private String sort;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getInformation() { return information; }
    public void setInformation(String information) { this.information = information; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
}
