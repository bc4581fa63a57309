/*
 * Holds one invoice's ID, number, total, creation text, client name, username and ID, credit type
 * and a wallet display string. Only ID, invoiceNo, totalAmount and createdOn have getters; the
 * rest are set and not read here.
 */
package com.zalteno.model;

public class Invoice {
    private long ID;
    private long invoiceNo;
    /**
     * Stored as a binary double, so a total such as 0.1 is held only approximately.
     */
    private double totalAmount;
    /**
     * Unlike totalAmount, createdOn is text and is returned exactly as stored.
     */
    private String createdOn = "";
    private String name = "";
    private String username = "";
    private long clientID;
    /**
     * belong is a long that can be set but not read back in this class.
     */
    private long belong;
    private String creditType = "";
    private String walletDisplay = "";

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(long invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public void setBelong(long belong) {
        this.belong = belong;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public void setWalletDisplay(String walletDisplay) {
        this.walletDisplay = walletDisplay;
    }
}
