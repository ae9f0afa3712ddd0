/*
 * Holds one draft row for UserInputContentDao, keyed by id; content, image and files are stored as
 * raw text, and nothing here parses them.
 */
package com.melmetor.wanchang.model;

/** The draft of one service form (id = the service id): text, images and files as JSON lists. */
public class UserInputContent {
    /**
     * Primary key; it must be non-null before insert, since the ID column is NOT NULL.
     */
    private String id;
    private String content;
    private String image;
    private String files;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getFiles() { return files; }
    public void setFiles(String files) { this.files = files; }
}
