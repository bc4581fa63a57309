/*
 * Holds one row of a bonus ranking: position, member ID, country, amount and incentive text. It
 * offers setters only, and amount is a double, so an amount such as 0.1 is held only
 * approximately.
 */
package com.zalteno.model;

public class BonusRanking {
    private int ranking;
    private String memberID = "";
    private String country = "";
    private double amount;
    private String incentive = "";

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setIncentive(String incentive) {
        this.incentive = incentive;
    }
}
