/*
 * Serializable bean for a country entry, combining descriptive text, creator and ordering data,
 * address-field requirement flags and a bank count, all reached through plain accessors with no
 * checks or derived values.
 */
package com.zalteno.model;

import java.io.Serializable;

public class Country implements Serializable {
    private long ID;
    /**
     * String fields start as empty strings, so getters return "" rather than null on a new
     * instance; a setter can still store null because none of them check.
     */
    private String name = "";
    private String currency = "";
    private String status = "";
    private String languageCode = "";
    private long creatorID;
    private String creatorUsername = "";
    private int priority;
    private long createdOn;
    /**
     * The four req flags default to false. Three use is-prefixed getters while the post-code flag
     * uses getReqPostCode, so code that finds them by method name must allow both prefixes.
     */
    private boolean reqCounty;
    private boolean reqState;
    private boolean reqCity;
    private boolean reqPostCode;
    /**
     * bankCount is stored, not counted: nothing here ties it to any collection, so it stays
     * whatever the last setBankCount supplied.
     */
    private int bankCount;
    private String display = "";

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public boolean getReqPostCode() {
        return reqPostCode;
    }

    public void setReqPostCode(boolean postcode) {
        this.reqPostCode = postcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isReqCounty() {
        return reqCounty;
    }

    public void setReqCounty(boolean reqCounty) {
        this.reqCounty = reqCounty;
    }

    public boolean isReqState() {
        return reqState;
    }

    public void setReqState(boolean reqState) {
        this.reqState = reqState;
    }

    public boolean isReqCity() {
        return reqCity;
    }

    public void setReqCity(boolean reqCity) {
        this.reqCity = reqCity;
    }

    public long getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(long creatorID) {
        this.creatorID = creatorID;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public int getBankCount() {
        return bankCount;
    }

    public void setBankCount(int bankCount) {
        this.bankCount = bankCount;
    }

    public String getCreatorUsername() {
        return creatorUsername;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * display starts as "" like the other strings and is independent of name; setting name does
     * not refresh it.
     */
    public void setDisplay(String display) {
        this.display = display;
    }
}
