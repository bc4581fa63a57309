/*
 * Carries one invoice line as a mutable bean, linked to its invoice and product by numeric IDs.
 * Every value, including the totals, is stored exactly as the caller sets it, and nothing is
 * computed inside the class.
 */
package com.zalteno.model;

/**
 * Not Serializable, unlike Country, PackageDB and Pin; all fields default to 0 or null through the
 * implicit constructor.
 */
public class InvoiceDetail {
    private long ID;
    private long invoiceID;
    private long productID;
    private String productName;
    private String productCode;
    private String productDisplay;
    private String data;
    private double unitPrice;
    private int quantity;
    /**
     * totalPrice is not derived from unitPrice and quantity. With unitPrice 10.0 and quantity 3,
     * totalPrice stays 0.0 until setTotalPrice(30.0) is called, so callers must keep the values
     * consistent.
     */
    private double totalPrice;
    private double unitBV;
    /**
     * totalBV follows the same rule relative to unitBV and quantity, and totalAmount is a third
     * independent total.
     */
    private double totalBV;
    private String creditType;
    private String walletDisplay;
    private double totalAmount;
    /**
     * createdOn is a String here, unlike the long createdOn in Bonus and Country, so
     * DateTimeFormatting cannot format it directly.
     */
    private String createdOn;

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getWalletDisplay() {
        return walletDisplay;
    }

    public void setWalletDisplay(String walletDisplay) {
        this.walletDisplay = walletDisplay;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(long invoiceID) {
        this.invoiceID = invoiceID;
    }

    public long getProductID() {
        return productID;
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public double getUnitBV() {
        return unitBV;
    }

    public void setUnitBV(double unitBV) {
        this.unitBV = unitBV;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * quantity is an int with no range check, so zero or negative values are accepted as given.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getTotalBV() {
        return totalBV;
    }

    public void setTotalBV(double totalBV) {
        this.totalBV = totalBV;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProductDisplay() {
        return productDisplay;
    }

    public void setProductDisplay(String productDisplay) {
        this.productDisplay = productDisplay;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
