/*
 * Holds one payment gateway record: username, currency code, rate, amount and converted amount,
 * status, reference number and creation time. convertedAmount is stored as given and is not
 * computed from amount and currencyRate. Only referenceNo lacks a getter.
 */
package com.zalteno.model;

public class PaymentGateway {
    private String username = "";
    private String currency = "";
    /**
     * Boxed Doubles start at 0.0, but a null passed to a setter is kept, and unboxing it later
     * would throw.
     */
    private Double currencyRate = 0.0;
    private Double amount = 0.0;
    private Double convertedAmount = 0.0;
    private String status = "";
    private String referenceNo = "";
    /**
     * A primitive long, unlike the boxed amounts, so it can never be null.
     */
    private long createdOn;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(Double currencyRate) {
        this.currencyRate = currencyRate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getConvertedAmount() {
        return convertedAmount;
    }

    public void setConvertedAmount(Double convertedAmount) {
        this.convertedAmount = convertedAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }
}
