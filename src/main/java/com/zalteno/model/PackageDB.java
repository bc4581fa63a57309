/*
 * Describes a package as a Serializable bean: identity and display text, price and bonus value, a
 * set of bonus values with their level or cap limits, and promotion flags. It holds values only,
 * with no rules linking them. Bonus creates one per instance to carry package details alongside
 * its own amounts.
 */
package com.zalteno.model;

import java.io.Serializable;

/**
 * Only the implicit constructor exists, so every number starts at 0, every String at null and
 * every boolean at false; a PackageDB freshly made by Bonus reads that way until populated.
 */
public class PackageDB implements Serializable {
    private long ID;
    private String name;
    private String display;
    private String code;
    private String status;
    private int priority;
    /**
     * price and bonusValue are separate doubles; nothing here derives one from the other.
     */
    private double price;
    private double bonusValue;
    /**
     * businessCenter is an int, matching the int field of the same name in Bonus, but the two are
     * not linked; copying between them is up to callers.
     */
    private int businessCenter;
    private String productImage;

    private double leveragePercentage;
    private long notes;
    private double sponsorBonus;
    private double pairingBonus;
    /**
     * Caps and level limits such as pairingBonusMaxCap, maxPlacementPassUpLevel and
     * maxMatchingLevel are ints while the bonus values beside them are doubles; no setter enforces
     * a cap against its bonus.
     */
    private int pairingBonusMaxCap;
    private int maxPlacementPassUpLevel;
    /**
     * rebateBonus, rebateAmount and maxRebate are three separate doubles; setRebateAmount does not
     * clamp to maxRebate, so a value above it is kept.
     */
    private double rebateBonus;
    private double rebateAmount;
    private double maxRebate;
    private int maxMatchingLevel;
    private double matchingBonus;
    /**
     * dragonLaneLevel and goldmineBonusLevel pair with dragonLaneBonus and goldmineBonus only by
     * name; the class never reads one when setting the other.
     */
    private int dragonLaneLevel;
    private double dragonLaneBonus;
    private double waterBucketBonus;
    /**
     * Boolean flags default to false and are read through is-prefixed getters, unlike Country's
     * getReqPostCode.
     */
    private boolean specialNonBVPromotion;
    private boolean specialNonBVNewPackage;

    private double goldmineBonus;
    private int goldmineBonusLevel;

    private double bitCoinCashBalance;
    private double bitCoinCandyReceived;

    private long unitTier;
    private String deductMaxCap;
    private boolean specialBonus;
    private double bitCoinRate;
    private double packageTotalBitcoinCash;
    /**
     * quantity is an int with no range check, so negative or zero values are stored as given.
     */
    private int quantity;
    private double interestBonus;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(double bonusValue) {
        this.bonusValue = bonusValue;
    }

    public int getBusinessCenter() {
        return businessCenter;
    }

    public void setBusinessCenter(int businessCenter) {
        this.businessCenter = businessCenter;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public double getLeveragePercentage() {
        return leveragePercentage;
    }

    public void setLeveragePercentage(double leveragePercentage) {
        this.leveragePercentage = leveragePercentage;
    }

    public long getNotes() {
        return notes;
    }

    public void setNotes(long notes) {
        this.notes = notes;
    }

    public double getSponsorBonus() {
        return sponsorBonus;
    }

    public void setSponsorBonus(double sponsorBonus) {
        this.sponsorBonus = sponsorBonus;
    }

    public double getPairingBonus() {
        return pairingBonus;
    }

    public void setPairingBonus(double pairingBonus) {
        this.pairingBonus = pairingBonus;
    }

    public int getPairingBonusMaxCap() {
        return pairingBonusMaxCap;
    }

    public void setPairingBonusMaxCap(int pairingBonusMaxCap) {
        this.pairingBonusMaxCap = pairingBonusMaxCap;
    }

    public int getMaxPlacementPassUpLevel() {
        return maxPlacementPassUpLevel;
    }

    public void setMaxPlacementPassUpLevel(int maxPlacementPassUpLevel) {
        this.maxPlacementPassUpLevel = maxPlacementPassUpLevel;
    }

    public double getRebateBonus() {
        return rebateBonus;
    }

    public void setRebateBonus(double rebateBonus) {
        this.rebateBonus = rebateBonus;
    }

    public double getRebateAmount() {
        return rebateAmount;
    }

    public void setRebateAmount(double rebateAmount) {
        this.rebateAmount = rebateAmount;
    }

    public double getMaxRebate() {
        return maxRebate;
    }

    public void setMaxRebate(double maxRebate) {
        this.maxRebate = maxRebate;
    }

    public int getMaxMatchingLevel() {
        return maxMatchingLevel;
    }

    public void setMaxMatchingLevel(int maxMatchingLevel) {
        this.maxMatchingLevel = maxMatchingLevel;
    }

    public double getMatchingBonus() {
        return matchingBonus;
    }

    public void setMatchingBonus(double matchingBonus) {
        this.matchingBonus = matchingBonus;
    }

    public int getDragonLaneLevel() {
        return dragonLaneLevel;
    }

    public void setDragonLaneLevel(int dragonLaneLevel) {
        this.dragonLaneLevel = dragonLaneLevel;
    }

    public double getDragonLaneBonus() {
        return dragonLaneBonus;
    }

    public void setDragonLaneBonus(double dragonLaneBonus) {
        this.dragonLaneBonus = dragonLaneBonus;
    }

    public double getWaterBucketBonus() {
        return waterBucketBonus;
    }

    public void setWaterBucketBonus(double waterBucketBonus) {
        this.waterBucketBonus = waterBucketBonus;
    }

    public long getUnitTier() {
        return unitTier;
    }

    public void setUnitTier(long unitTier) {
        this.unitTier = unitTier;
    }

    public double getInterestBonus() {
        return interestBonus;
    }

    /**
     * interestBonus is stored as given; like the other bonus values it has no range check.
     */
    public void setInterestBonus(double interestBonus) {
        this.interestBonus = interestBonus;
    }

    public boolean isSpecialNonBVPromotion() {
        return specialNonBVPromotion;
    }

    public void setSpecialNonBVPromotion(boolean specialNonBVPromotion) {
        this.specialNonBVPromotion = specialNonBVPromotion;
    }

    public boolean isSpecialNonBVNewPackage() {
        return specialNonBVNewPackage;
    }

    public void setSpecialNonBVNewPackage(boolean specialNonBVNewPackage) {
        this.specialNonBVNewPackage = specialNonBVNewPackage;
    }

    public double getGoldmineBonus() {
        return goldmineBonus;
    }

    public void setGoldmineBonus(double goldmineBonus) {
        this.goldmineBonus = goldmineBonus;
    }

    public int getGoldmineBonusLevel() {
        return goldmineBonusLevel;
    }

    public void setGoldmineBonusLevel(int goldmineBonusLevel) {
        this.goldmineBonusLevel = goldmineBonusLevel;
    }

    /**
     * specialBonus, like the other flags, is only changed through its setter; no other method here
     * reads it.
     */
    public boolean isSpecialBonus() {
        return specialBonus;
    }

    public void setSpecialBonus(boolean specialBonus) {
        this.specialBonus = specialBonus;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
