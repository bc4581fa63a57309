/*
 * Represents a pin record as a Serializable bean. It holds the pin's code and status, the product
 * it is for with price and bonus value, and numeric IDs and timestamps for buying and use. It also
 * holds display names and member IDs for the buyer, placement, receiver and owner. Every field is
 * set and read directly, with nothing computed or checked.
 */
package com.zalteno.model;

import java.io.Serializable;

/**
 * Only the implicit constructor exists, so longs and doubles start at 0, Strings at null and
 * checked at false.
 */
public class Pin implements Serializable {
    private long ID;
    private long productID;
    private String code;
    private String status;
    /**
     * createdOn is a String while buyOn and usedOn are longs, so the three times are stored in
     * different forms and must be converted separately.
     */
    private String createdOn;
    private long buyerID;
    /**
     * buyOn and usedOn read as 0 until set, so an unset value cannot be told apart from a stored
     * zero.
     */
    private long buyOn;
    private long usedOn;
    /**
     * clientID and belong are numeric IDs separate from the String member ID fields below; setting
     * one kind never updates the other.
     */
    private long clientID;
    private long belong;
    private double price;
    /**
     * contractLength is a String, not a number, so any text is accepted.
     */
    private String contractLength;
    private double bonusValue;
    private String pinType;
    /**
     * statusDisplay is kept apart from status; changing status leaves it untouched.
     */
    private String statusDisplay;
    private String packageName;
    private String packageDisplay;
    /**
     * Each party has a paired member ID and name, both Strings; buyerMemberID is independent of
     * the numeric buyerID above.
     */
    private String buyerMemberID;
    private String buyerMemberName;
    private String placeMemberID;
    private String placeMemberName;
    private String receiverMemberID;
    private String receiverMemberName;
    private String ownerMemberID;
    private String ownerMemberName;

    /**
     * checked is a plain flag with no effect inside the class; it is not transient, so default
     * serialization includes it with the other fields.
     */
    private boolean checked;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public long getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(long buyerID) {
        this.buyerID = buyerID;
    }

    public long getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(long buyOn) {
        this.buyOn = buyOn;
    }

    public long getUsedOn() {
        return usedOn;
    }

    public void setUsedOn(long usedOn) {
        this.usedOn = usedOn;
    }

    public long getClientID() {
        return clientID;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public long getBelong() {
        return belong;
    }

    public void setBelong(long belong) {
        this.belong = belong;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getContractLength() {
        return contractLength;
    }

    public void setContractLength(String contractLength) {
        this.contractLength = contractLength;
    }

    public double getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(double bonusValue) {
        this.bonusValue = bonusValue;
    }

    public String getPinType() {
        return pinType;
    }
    public void setPinType(String pinType) {
        this.pinType = pinType;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageDisplay() {
        return packageDisplay;
    }

    public void setPackageDisplay(String packageDisplay) {
        this.packageDisplay = packageDisplay;
    }

    public String getBuyerMemberID() {
        return buyerMemberID;
    }

    public void setBuyerMemberID(String buyerMemberID) {
        this.buyerMemberID = buyerMemberID;
    }

    public String getPlaceMemberID() {
        return placeMemberID;
    }

    public void setPlaceMemberID(String placeMemberID) {
        this.placeMemberID = placeMemberID;
    }

    public String getBuyerMemberName() {
        return buyerMemberName;
    }

    public void setBuyerMemberName(String buyerMemberName) {
        this.buyerMemberName = buyerMemberName;
    }

    public String getPlaceMemberName() {
        return placeMemberName;
    }

    public void setPlaceMemberName(String placeMemberName) {
        this.placeMemberName = placeMemberName;
    }

    public String getReceiverMemberID() {
        return receiverMemberID;
    }

    public void setReceiverMemberID(String receiverMemberID) {
        this.receiverMemberID = receiverMemberID;
    }

    public String getReceiverMemberName() {
        return receiverMemberName;
    }

    public void setReceiverMemberName(String receiverMemberName) {
        this.receiverMemberName = receiverMemberName;
    }

    public String getOwnerMemberID() {
        return ownerMemberID;
    }

    public void setOwnerMemberID(String ownerMemberID) {
        this.ownerMemberID = ownerMemberID;
    }

    public String getOwnerMemberName() {
        return ownerMemberName;
    }

    public void setOwnerMemberName(String ownerMemberName) {
        this.ownerMemberName = ownerMemberName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * setChecked is the only place in the class that writes checked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
