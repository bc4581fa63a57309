/*
 * Holds a currency code with its exchange and buy rates as BigDecimal, so rate arithmetic stays
 * exact in decimal. It also holds a public Country that is created with each instance.
 */
package com.zalteno.model;

import java.math.BigDecimal;

public class Currency {
    private String currencyCode = "";
    private BigDecimal exchangeRate = BigDecimal.ZERO;
    private BigDecimal buyRate = BigDecimal.ZERO;

    /**
     * Public and mutable, with no accessor; callers read and change it directly.
     */
    public Country country = new Country();

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getBuyRate() {
        return buyRate;
    }

    public void setBuyRate(BigDecimal buyRate) {
        this.buyRate = buyRate;
    }
}
