/*
 * Holds one package redemption record: package details and prices, bonus value, admin fee,
 * receivable and actual amounts, the currency rate and country used, the payout bank account,
 * status and remark. All money and rate fields are boxed Doubles starting at 0.0, and ID and
 * createdOn are boxed Longs starting at 0L, so a fresh object reads zeros and empty strings rather
 * than null. The class does no arithmetic: receivableAmount, actualAmount and the rest are stored
 * as given, and nothing here checks that they agree. It is Serializable, so its non-static fields
 * can be written out and read back.
 */
package com.zalteno.model;

import java.io.Serializable;

/**
 * Six fields can be set but not read back here: unitPrice, packageName, packagePrice,
 * registerMethod, grandTotalBV and remark.
 */
public class PackageRedemption implements Serializable {
    private Long ID = 0L;
    private String packageDisplay = "";
    /**
     * A caller can set any boxed Double to null, and arithmetic on a null getter result would
     * throw on unboxing.
     */
    private Double currentBonusValue = 0.0;
    private Double adminFee = 0.0;
    private Double receivableAmount = 0.0;
    private Long createdOn = 0L;
    private Double unitPrice = 0.0;
    private String packageName = "";
    private Double packagePrice = 0.0;
    private String registerMethod = "";
    private Double grandTotalBV = 0.0;
    private Double amount = 0.0;
    private String countryName = "";
    /**
     * Stored alongside amount and actualAmount, but this class never applies it to them.
     */
    private Double currencyRate = 0.0;
    private Double actualAmount = 0.0;
    private String accountHolder = "";
    private String bankName = "";
    private String province = "";
    private String branch = "";
    private String accountNo = "";
    private String status = "";
    private String remark = "";

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getPackageDisplay() {
        return packageDisplay;
    }

    public void setPackageDisplay(String packageDisplay) {
        this.packageDisplay = packageDisplay;
    }

    public Double getCurrentBonusValue() {
        return currentBonusValue;
    }

    public void setCurrentBonusValue(Double currentBonusValue) {
        this.currentBonusValue = currentBonusValue;
    }

    public Double getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(Double adminFee) {
        this.adminFee = adminFee;
    }

    public Double getReceivableAmount() {
        return receivableAmount;
    }

    public void setReceivableAmount(Double receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackagePrice(Double packagePrice) {
        this.packagePrice = packagePrice;
    }

    public void setRegisterMethod(String registerMethod) {
        this.registerMethod = registerMethod;
    }

    public void setGrandTotalBV(Double grandTotalBV) {
        this.grandTotalBV = grandTotalBV;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(Double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public Double getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(Double actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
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

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
