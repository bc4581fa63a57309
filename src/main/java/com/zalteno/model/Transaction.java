/*
 * Holds one transaction in a single wide record. Its fields span ledger values (debit, credit,
 * balance), the two parties (fromID, toID and the ref client), payout bank details (bank, account,
 * receivable amount, charges, approval, currency rate, converted amount), member identity and a
 * bitcoin address. The class does no arithmetic or validation, so each value, including balance
 * and convertedAmount, is stored as given. Numbers are primitive, so unset ones read 0, and
 * strings start empty rather than null. Many fields, such as belong, fromID, toID, charges and
 * bitcoinAddress, can be written but not read here.
 */
package com.zalteno.model;

public class Transaction {
    private long ID;
    private String subject = "";
    private long createdOn;
    private long belong;
    private long fromID;
    /**
     * toID is an int while fromID is a long, so an ID above 2147483647 fits in fromID but not in
     * toID.
     */
    private int toID;
    private double amount;
    private long creatorID;
    private String creatorUsername = "";
    private String creatorType = "";
    private String remark = "";
    private long refClientID;
    private String refClientUsername = "";
    /**
     * A text date and time held beside the numeric createdOn; the class does not keep the two in
     * step.
     */
    private String transactionDateTime = "";
    private String remarkDisplay = "";
    private String updateBy = "";
    /**
     * debit, credit and balance are independent doubles, and nothing here checks that balance
     * moves by credit minus debit; setting debit to 5.0 leaves balance unchanged.
     */
    private double debit;
    private double credit;
    private double balance;
    private long clientID;
    private String status = "";
    private long updaterID;
    private String updaterUsername = "";
    private long bankID;
    private String accountNo = "";
    private String accountHolderName = "";
    /**
     * receivableAmount and charges are write-only and stored apart from amount; nothing here
     * computes one from another.
     */
    private double receivableAmount;
    private double charges;
    /**
     * approveOn is text while createdOn is a long, so the two times come in different forms.
     */
    private String approveOn = "";
    /**
     * currencyRate and convertedAmount are both readable but not linked here: setting currencyRate
     * to 4.0 leaves convertedAmount at its old value, e.g. 0.
     */
    private double currencyRate;
    private double convertedAmount;
    private String province = "";
    private String branch = "";
    private String memberID = "";
    private String username = "";
    private String name = "";
    private long countryID;
    private String bankName = "";
    /**
     * bankLanguageCode and countryName can be set but not read back in this class.
     */
    private String bankLanguageCode = "";
    private String countryName = "";
    /**
     * Stored as given text, with no format check.
     */
    private String bitcoinAddress = "";

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setBelong(long belong) {
        this.belong = belong;
    }

    public void setFromID(long fromID) {
        this.fromID = fromID;
    }

    public void setToID(int toID) {
        this.toID = toID;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCreatorID(long creatorID) {
        this.creatorID = creatorID;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public void setCreatorType(String creatorType) {
        this.creatorType = creatorType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRefClientID(long refClientID) {
        this.refClientID = refClientID;
    }

    public String getRefClientUsername() {
        return refClientUsername;
    }

    public void setRefClientUsername(String refClientUsername) {
        this.refClientUsername = refClientUsername;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setRemarkDisplay(String remarkDisplay) {
        this.remarkDisplay = remarkDisplay;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public double getDebit() {
        return debit;
    }

    public void setDebit(double debit) {
        this.debit = debit;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdaterID(long updaterID) {
        this.updaterID = updaterID;
    }

    public void setUpdaterUsername(String updaterUsername) {
        this.updaterUsername = updaterUsername;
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

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public void setReceivableAmount(double receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public void setCharges(double charges) {
        this.charges = charges;
    }

    public void setApproveOn(String approveOn) {
        this.approveOn = approveOn;
    }

    public double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public double getConvertedAmount() {
        return convertedAmount;
    }

    public void setConvertedAmount(double convertedAmount) {
        this.convertedAmount = convertedAmount;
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

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankLanguageCode(String bankLanguageCode) {
        this.bankLanguageCode = bankLanguageCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setBitcoinAddress(String bitcoinAddress) {
        this.bitcoinAddress = bitcoinAddress;
    }
}
