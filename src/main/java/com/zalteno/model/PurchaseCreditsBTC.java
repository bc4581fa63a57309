/*
 * Holds one credit purchase paid in BTC: the credit amount, BTC price, BTC payment, status,
 * remark, creation and approval times, updater and an image's ID and name. paymentBTC is stored as
 * given rather than derived from amount and btcPrice, so nothing here keeps the three consistent.
 * Money values are boxed Doubles starting at 0.0, while the times and the other IDs are primitive
 * longs starting at 0.
 */
package com.zalteno.model;

public class PurchaseCreditsBTC {
    private long ID;
    /**
     * clientID is a boxed Long, unlike the primitive ID, updaterID and imageID, so it is the only
     * ID field that can hold null.
     */
    private Long clientID = 0L;
    private Double amount = 0.0;
    private Double btcPrice = 0.0;
    private Double paymentBTC = 0.0;
    private String status = "";
    private String remark = "";
    private long createdOn;
    /**
     * approvedOn, updaterID and updaterUsername have setters only, so they are write-only here.
     */
    private long approvedOn;
    private long updaterID;
    private String updaterUsername = "";
    private long imageID;
    private String imageName = "";

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setClientID(Long clientID) {
        this.clientID = clientID;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBtcPrice() {
        return btcPrice;
    }

    public void setBtcPrice(Double btcPrice) {
        this.btcPrice = btcPrice;
    }

    public Double getPaymentBTC() {
        return paymentBTC;
    }

    public void setPaymentBTC(Double paymentBTC) {
        this.paymentBTC = paymentBTC;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setApprovedOn(long approvedOn) {
        this.approvedOn = approvedOn;
    }

    public void setUpdaterID(long updaterID) {
        this.updaterID = updaterID;
    }

    public void setUpdaterUsername(String updaterUsername) {
        this.updaterUsername = updaterUsername;
    }

    public long getImageID() {
        return imageID;
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
