/*
 * One message in an inbox thread: text, sender name and ID, and created and updated times. ID,
 * senderID and updatedOn have setters only, while message, name and createdOn can also be read.
 */
package com.zalteno.model;

public class InboxMessage {
    private long ID;
    private String message = "";
    private String name = "";
    private long senderID;
    /**
     * Primitive longs, so an unset time reads 0.
     */
    private long createdOn;
    private long updatedOn;

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSenderID(long senderID) {
        this.senderID = senderID;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
