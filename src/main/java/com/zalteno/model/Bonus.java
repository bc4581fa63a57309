/*
 * Holds one bonus record as a mutable bean: callers fill it through setters and read it back
 * through getters, and the class does no calculation or validation. Besides its own scalar fields
 * it carries two nested objects, a Profile and a PackageDB. Both are created with every Bonus and
 * exposed as public fields rather than through accessors, so callers change them in place.
 */
package com.zalteno.model;

/**
 * Has only the implicit no-argument constructor, so numeric fields start at 0 and String fields at
 * null until a setter runs. Unlike Country, PackageDB and Pin it does not implement Serializable.
 */
public class Bonus {
    private long ID;
    private double percentage;
    /**
     * createdOn is kept as a long while bonusDate is a String; nothing in the class derives one
     * from the other, so both must be set separately.
     */
    private long createdOn;
    private String bonusDate;
    private long batchID;
    private double amount;
    private int businessCenter;
    private double cfPosition1;
    private double cfPosition2;
    private double position1;
    private double position2;
    private double rmPosition1;
    private double rmPosition2;
    /**
     * pairingAmount, calculatedAmount and amount are independent stored values; setting one never
     * updates the others.
     */
    private double pairingAmount;
    private double calculatedAmount;
    /**
     * The from-prefixed fields form a separate group of ID, username, name, package and amount
     * values, each set on its own and never cross-checked against the fields above.
     */
    private long fromID;
    private String fromUsername;
    private String fromName;
    private long fromPackageID;
    private String fromPackageDisplay;
    private double fromAmount;
    private String packageDisplay;
    /**
     * Created with each Bonus, so it is never null unless a caller assigns null to this public
     * field.
     */
    public Profile profile = new Profile();
    /**
     * Likewise a fresh PackageDB with all-zero numbers, null strings and false flags until filled.
     * Because this is a public mutable field, two Bonus objects share a package instance only if a
     * caller assigns the same one to both.
     */
    public PackageDB packageObj = new PackageDB();

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getBonusDate() {
        return bonusDate;
    }

    public void setBonusDate(String bonusDate) {
        this.bonusDate = bonusDate;
    }

    public long getBatchID() {
        return batchID;
    }

    public void setBatchID(long batchID) {
        this.batchID = batchID;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getBusinessCenter() {
        return businessCenter;
    }

    public void setBusinessCenter(int businessCenter) {
        this.businessCenter = businessCenter;
    }

    public double getCfPosition1() {
        return cfPosition1;
    }

    public void setCfPosition1(double cfPosition1) {
        this.cfPosition1 = cfPosition1;
    }

    public double getCfPosition2() {
        return cfPosition2;
    }

    public void setCfPosition2(double cfPosition2) {
        this.cfPosition2 = cfPosition2;
    }

    public double getPosition1() {
        return position1;
    }

    public void setPosition1(double position1) {
        this.position1 = position1;
    }

    public double getPosition2() {
        return position2;
    }

    public void setPosition2(double position2) {
        this.position2 = position2;
    }

    public double getRmPosition1() {
        return rmPosition1;
    }

    public void setRmPosition1(double rmPosition1) {
        this.rmPosition1 = rmPosition1;
    }

    public double getRmPosition2() {
        return rmPosition2;
    }

    public void setRmPosition2(double rmPosition2) {
        this.rmPosition2 = rmPosition2;
    }

    public double getPairingAmount() {
        return pairingAmount;
    }

    public void setPairingAmount(double pairingAmount) {
        this.pairingAmount = pairingAmount;
    }

    public double getCalculatedAmount() {
        return calculatedAmount;
    }

    public void setCalculatedAmount(double calculatedAmount) {
        this.calculatedAmount = calculatedAmount;
    }

    public long getFromID() {
        return fromID;
    }

    public void setFromID(long fromID) {
        this.fromID = fromID;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getFromPackageID() {
        return fromPackageID;
    }

    public void setFromPackageID(long fromPackageID) {
        this.fromPackageID = fromPackageID;
    }

    public String getFromPackageDisplay() {
        return fromPackageDisplay;
    }

    public void setFromPackageDisplay(String fromPackageDisplay) {
        this.fromPackageDisplay = fromPackageDisplay;
    }

    public double getFromAmount() {
        return fromAmount;
    }

    public void setFromAmount(double fromAmount) {
        this.fromAmount = fromAmount;
    }

    public String getPackageDisplay() {
        return packageDisplay;
    }

    public void setPackageDisplay(String packageDisplay) {
        this.packageDisplay = packageDisplay;
    }
}
