/*
 * Holds one portfolio record as a plain mutable bean. Each private field is read and written only
 * through its own accessor pair, which stores and returns the value unchanged, with no checks or
 * derived values. The three related objects are public fields, built fresh for every instance.
 */
package com.zalteno.model;

public class Portfolio {

    /**
     * The fields from here through certificateNo start at 0 or an empty string, so their getters
     * return "" rather than null until a setter runs. The setters still accept null.
     */
    private long ID = 0;
    private double registerCredit = 0;
    private long timestamp = 0;
    private String referenceNum = "";
    private int belong = 0;
    private int tableReferenceID = 0;
    private String creator = "";
    private String regType = "";
    private String pinCode = "";
    private long endDate = 0;
    private String portfolioStatus = "";
    private String status = "";
    private String subject = "";
    private String certificateNo = "";
    /**
     * These fields have no initializer: the doubles start at 0.0, checked and showAble at false,
     * and deductMaxCap at null.
     */
    private double bitCoinCandyReceived;
    private double bitCoinCashBalance;
    private double bitCoinRate;
    private boolean checked;
    /**
     * deductMaxCap is kept as text, so any numeric use of it has to parse it first.
     */
    private String deductMaxCap;
    private double packageTotalBitcoinCash;
    private boolean showAble;

    /**
     * Each Portfolio builds its own Country, Profile and PackageDB when it is constructed. They
     * are public, so callers can read, change or replace them directly.
     */
    public Country country = new Country();
    public Profile profile = new Profile();
    public PackageDB packageObj = new PackageDB();

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReferenceNum() {
        return referenceNum;
    }

    public void setReferenceNum(String referenceNum) {
        this.referenceNum = referenceNum;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public int getBelong() {
        return belong;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }

    public int getTableReferenceID() {
        return tableReferenceID;
    }

    public void setTableReferenceID(int tableReferenceID) {
        this.tableReferenceID = tableReferenceID;
    }

    public double getRegisterCredit() {
        return registerCredit;
    }

    public void setRegisterCredit(double registerCredit) {
        this.registerCredit = registerCredit;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getPortfolioStatus() {
        return portfolioStatus;
    }

    public void setPortfolioStatus(String portfolioStatus) {
        this.portfolioStatus = portfolioStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The accessors from here on keep a lower-case letter after get or set, as in getbitCoinRate,
     * so callers must use these exact spellings.
     */
    public double getbitCoinRate() {
        return bitCoinRate;
    }

    public void setbitCoinRate(double bitCoinRate) {
        this.bitCoinRate = bitCoinRate;
    }

    public String getdeductMaxCap() {
        return deductMaxCap;
    }

    public void setdeductMaxCap(String deductMaxCap) {
        this.deductMaxCap = deductMaxCap;
    }

    public double getbitCoinCashBalance() {
        return bitCoinCashBalance;
    }

    public void setbitCoinCashBalance(double bitCoinCashBalance) {
        this.bitCoinCashBalance = bitCoinCashBalance;
    }

    public double getbitCoinCandyReceived() {
        return bitCoinCandyReceived;
    }

    public void setbitCoinCandyReceived(double bitCoinCandyReceived) {
        this.bitCoinCandyReceived = bitCoinCandyReceived;
    }

    public double getpackageTotalBitcoinCash() {
        return packageTotalBitcoinCash;
    }

    public void setpackageTotalBitcoinCash(double packageTotalBitcoinCash) {
        this.packageTotalBitcoinCash = packageTotalBitcoinCash;
    }

    /**
     * isShowAbleManage and setToShowManage are the only members that read or write showAble.
     */
    public boolean isShowAbleManage(){
        return showAble;
    }

    public void setToShowManage(boolean showAble){
        this.showAble = showAble;
    }
}
