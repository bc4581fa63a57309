/*
 * Carries one client's bank account details, linking a client, a bank and a country by numeric IDs
 * alongside the account number, holder, SWIFT code, branch and province text. Every field has a
 * setter; most also have getters, but clientID, clientUsername and createdOn can only be written.
 * String fields start empty and numeric ones at zero, so an unset value reads as "" or 0 rather
 * than null. Being Serializable, its non-static fields can be written out and read back through
 * Java serialization.
 */
package com.zalteno.model;

import java.io.Serializable;

public class BankAccount implements Serializable {
    /**
     * ID is an int while clientID, bankID and countryID are longs.
     */
    private int ID;
    private long clientID;
    private String clientUsername = "";
    private long bankID;
    private String accountNo = "";
    private String accountHolder = "";
    private String swiftCode = "";
    /**
     * createdOn is held as text here, not as a numeric time.
     */
    private String createdOn = "";
    private String status = "";
    private String province = "";
    private String branch = "";
    private String bankName = "";
    private String languageCode = "";
    private long countryID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    /**
     * Setters take whatever is passed, so a null replaces the "" default and getters then return
     * null.
     */
    public void setClientUsername(String clientUsername) {
        this.clientUsername = clientUsername;
    }

    public long getBankID() {
        return bankID;
    }

    public void setBankID(long bankID) {
        this.bankID = bankID;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public long getCountryID() {
        return countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }
}
