/*
 * Holds one news item with subject, content, status, creator, creation time, image name and data,
 * admin data and one attachment. It has every field Bulletin has, plus imageData and the
 * attachment ID and name. Of these, ID, subject, content, createdOn, imageData and the attachment
 * pair can be read back; the rest have setters only.
 */
package com.zalteno.model;

public class News {
    private int ID;
    private String subject = "";
    private String content = "";
    private String status = "";
    private int creatorID;
    private long createdOn;
    private String imageName = "";
    private String imageData = "";
    private String adminData = "";
    /**
     * A boxed Long defaulting to 0L, as in Download; setAttachmentID(null) stores null, and
     * unboxing that would throw.
     */
    private Long attachmentID = 0L;
    private String attachmentName = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatorID(int creatorID) {
        this.creatorID = creatorID;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setAdminData(String adminData) {
        this.adminData = adminData;
    }

    public Long getAttachmentID() {
        return attachmentID;
    }

    public void setAttachmentID(Long attachmentID) {
        this.attachmentID = attachmentID;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }
}
