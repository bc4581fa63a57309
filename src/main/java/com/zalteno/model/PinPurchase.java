/*
 * Holds one PIN purchase: package ID and name, count, unit price and a list of PIN code strings.
 * It is Serializable, and so is ArrayList, so the codes are written out along with the other
 * fields.
 */
package com.zalteno.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PinPurchase implements Serializable {
    private Long packageID = 0L;
    private Integer amount = 0;
    private Double unitPrice = 0.0;
    private String packageName = "";
    private ArrayList<String> pinCode = new ArrayList<String>();

    public Long getPackageID() {
        return packageID;
    }

    public void setPackageID(Long packageID) {
        this.packageID = packageID;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the live list, so adding to it changes this object; setPinCode keeps the given list
     * reference without copying.
     */
    public ArrayList<String> getPinCode() {
        return pinCode;
    }

    public void setPinCode(ArrayList<String> pinCode) {
        this.pinCode = pinCode;
    }
}
