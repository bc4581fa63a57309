/*
 * Describes a downloadable item: subject, content and one attachment's ID and name. ID has neither
 * getter nor setter, so nothing in this class changes it from 0.
 */
package com.zalteno.model;

public class Download {
    private long ID;
    private String subject = "";
    private String content = "";
    /**
     * A boxed Long starting at 0L; a caller can still set null, and unboxing that would throw.
     */
    private Long attachmentID = 0L;
    private String attachmentName = "";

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
