/*
 * Describes one wallet as a serializable bean: its display texts, balance, credit limits,
 * percentage bounds and admin charges, plus flags that say which actions and listings apply to it.
 * Every field has a getter and setter that store and return the value unchanged. Nothing here
 * keeps minCredit below maxCredit or the balance between them. Because it holds only primitives
 * and strings, a Wallet can go through standard Java serialization or an Android Bundle as a
 * Serializable.
 */
package com.zalteno.model;

import java.io.Serializable;

public class Wallet implements Serializable {
    /**
     * wallet is the only field that starts true. Every other flag begins false, so a new Wallet
     * has all its other options off until setters enable them.
     */
    private boolean wallet = true;
    /**
     * The string fields start as "" rather than null, so display code can concatenate them before
     * any setter runs. The setters still accept null.
     */
    private String walletDisplay = "";
    private boolean adjustable = false;
    private boolean transferable = false;
    private String convertTo = "";
    private String convertToDisplay = "";
    /**
     * balance and the credit limits are doubles, so they carry binary floating-point rounding; for
     * example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double balance = 0;
    private String creditDisplay = "";
    private String creditType = "";
    private double maxCredit = 0;
    private double minCredit = 0;
    private boolean productSetting = false;
    private String name = "";
    private boolean showWithdrawalListing = false;
    private boolean withdrawable = false;
    private boolean tradingWallet = false;
    /**
     * topUpByBTC and topUpByBTCListing are independent flags, as are withdrawable and
     * showWithdrawalListing. Turning on one of a pair leaves the other as it was.
     */
    private boolean topUpByBTC = false;
    private boolean topUpByBTCListing = false;
    private String transferControl = "";
    private String walletColorCode = "";
    /**
     * These four flags have no initializer and so take Java's default of false, the same as the
     * flags set to false above.
     */
    private boolean purchaseable;
    private boolean showTopupListing;
    private boolean transferableToTrading;
    /**
     * The percentage bounds and adminCharges start at 0 and are stored unchecked. No order between
     * minPercentage and maxPercentage is kept here.
     */
    private double minPercentage=0;
    private double maxPercentage=0;
    private double adminCharges=0;
    private boolean showAble;

    public boolean isWallet() {
        return wallet;
    }

    public void setWallet(boolean wallet) {
        this.wallet = wallet;
    }

    public String getWalletDisplay() {
        return walletDisplay;
    }

    public void setWalletDisplay(String walletDisplay) {
        this.walletDisplay = walletDisplay;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    /**
     * transferable, transferableToTrading and transferControl are stored separately, and setting
     * one never changes the others.
     */
    public boolean isTransferable() {
        return transferable;
    }

    public void setTransferable(boolean transferable) {
        this.transferable = transferable;
    }

    public String getConvertTo() {
        return convertTo;
    }

    public void setConvertTo(String convertTo) {
        this.convertTo = convertTo;
    }

    public String getConvertToDisplay() {
        return convertToDisplay;
    }

    public void setConvertToDisplay(String convertToDisplay) {
        this.convertToDisplay = convertToDisplay;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCreditDisplay() {
        return creditDisplay;
    }

    public void setCreditDisplay(String creditDisplay) {
        this.creditDisplay = creditDisplay;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public double getMaxCredit() {
        return maxCredit;
    }

    public void setMaxCredit(double maxCredit) {
        this.maxCredit = maxCredit;
    }

    public double getMinCredit() {
        return minCredit;
    }

    public void setMinCredit(double minCredit) {
        this.minCredit = minCredit;
    }

    public boolean isProductSetting() {
        return productSetting;
    }

    public void setProductSetting(boolean productSetting) {
        this.productSetting = productSetting;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowWithdrawalListing() {
        return showWithdrawalListing;
    }

    public void setShowWithdrawalListing(boolean showWithdrawalListing) {
        this.showWithdrawalListing = showWithdrawalListing;
    }

    public boolean isWithdrawable() {
        return withdrawable;
    }

    public void setWithdrawable(boolean withdrawable) {
        this.withdrawable = withdrawable;
    }

    public boolean isTradingWallet() {
        return tradingWallet;
    }

    public void setTradingWallet(boolean tradingWallet) {
        this.tradingWallet = tradingWallet;
    }

    public boolean isTopUpByBTC() {
        return topUpByBTC;
    }

    public void setTopUpByBTC(boolean topUpByBTC) {
        this.topUpByBTC = topUpByBTC;
    }

    public boolean isTopUpByBTCListing() {
        return topUpByBTCListing;
    }

    public void setTopUpByBTCListing(boolean topUpByBTCListing) {
        this.topUpByBTCListing = topUpByBTCListing;
    }

    public String getTransferControl() {
        return transferControl;
    }

    public void setTransferControl(String transferControl) {
        this.transferControl = transferControl;
    }

    public String getWalletColorCode() {
        return walletColorCode;
    }

    public void setWalletColorCode(String walletColorCode) {
        this.walletColorCode = walletColorCode;
    }

    public boolean isPurchaseable() {
        return purchaseable;
    }

    public void setPurchaseable(boolean purchaseable) {
        this.purchaseable = purchaseable;
    }

    public boolean isShowTopupListing() {
        return showTopupListing;
    }

    public void setShowTopupListing(boolean showTopupListing) {
        this.showTopupListing = showTopupListing;
    }

    public boolean isTransferableToTrading() {
        return transferableToTrading;
    }

    public void setTransferableToTrading(boolean transferableToTrading) {
        this.transferableToTrading = transferableToTrading;
    }

    public double getMinPercentage() {
        return minPercentage;
    }

    public void setMinPercentage(double minPercentage) {
        this.minPercentage = minPercentage;
    }

    public double getMaxPercentage() {
        return maxPercentage;
    }

    public void setMaxPercentage(double maxPercentage) {
        this.maxPercentage = maxPercentage;
    }

    public double getAdminCharges() {
        return adminCharges;
    }

    public void setAdminCharges(double adminCharges) {
        this.adminCharges = adminCharges;
    }

    /**
     * The getter isShowAble and the setter setShowable differ in the case of the a. Code or tools
     * that pair accessors by name must use each spelling as written.
     */
    public boolean isShowAble(){
        return showAble;
    }
    public void setShowable(boolean showAble){
        this.showAble = showAble;
    }
}
