/*
 * Holds one announcement's ID, subject, content and timestamp; fields start at 0 or empty strings
 * rather than null, and the class offers setters only.
 */
package com.zalteno.model;

public class Announcement {
    private Long ID = 0L;
    private String subject = "";
    private String content = "";
    private Long timestamp = 0L;

    public void setID(Long ID) {
        this.ID = ID;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
