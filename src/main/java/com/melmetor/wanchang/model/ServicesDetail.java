/*
 * Holds one service's details as eight String fields with plain accessors. It implements
 * Serializable without a serialVersionUID, so Java derives one from the class shape; adding or
 * renaming fields changes it and makes previously serialized instances fail to deserialize.
 */
package com.melmetor.wanchang.model;

import java.io.Serializable;

public class ServicesDetail implements Serializable {
    private String id;
    private String title;
    private String sub_title;
    private String description;
    private String information;
    private String content;
    /**
     * price stays a String; parse it before arithmetic and handle null or non-numeric text.
     */
    private String price;
    private String image;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSub_title() { return sub_title; }
    public void setSub_title(String sub_title) { this.sub_title = sub_title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getInformation() { return information; }
    public void setInformation(String information) { this.information = information; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
