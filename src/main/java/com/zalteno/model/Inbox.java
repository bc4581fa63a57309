/*
 * Holds one inbox thread: ID, ticket number, subject, status, created and updated times, creator
 * and an unread count. Public InboxMessage and Profile objects are built with each instance.
 */
package com.zalteno.model;

public class Inbox {
    private long ID;
    private long ticketNo;
    private String subject = "";
    private String status = "";
    /**
     * These times are boxed Longs defaulting to 0L, while ID and ticketNo are primitive longs.
     */
    private Long createdOn = 0L;
    private Long updatedOn = 0L;
    private Long creatorID = 0L;
    private String creatorUsername = "";
    /**
     * Count of unread messages; it can be set but not read here.
     */
    private int unreadMessage;

    /**
     * Both are public and created eagerly, so they are never null unless a caller reassigns them.
     */
    public InboxMessage inboxMessage = new InboxMessage();
    public Profile profile = new Profile();

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setTicketNo(long ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(Long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setCreatorID(Long creatorID) {
        this.creatorID = creatorID;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}
