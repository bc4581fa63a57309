/*
 * Holds one node's data as a mutable bean: a client ID, names, a creation time, a member ID, four
 * placement numbers, a position, a dept value and a package name. Each field is reachable only
 * through its own get/set pair, which stores and returns the value unchanged.
 */
package com.zalteno.model;

public class TreeNode {
    /**
     * No field has an initializer, so the numbers start at 0 and the strings at null until set. A
     * node that was never filled reads as clientID 0 with null names.
     */
    private long clientID;
    private String name;
    private String username;
    private long createdOn;
    private String memberID;
    /**
     * The four placement values are independent longs, and nothing here ties them to each other or
     * to position.
     */
    private long placementCFL;
    private long placementCFR;
    private long placementL;
    private long placementR;
    private int position;
    private int dept;
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getClientID() {
        return clientID;
    }

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public long getPlacementL() {
        return placementL;
    }

    public void setPlacementL(long placementL) {
        this.placementL = placementL;
    }

    public long getPlacementCFL() {
        return placementCFL;
    }

    public void setPlacementCFL(long placementCFL) {
        this.placementCFL = placementCFL;
    }

    public long getPlacementR() {
        return placementR;
    }

    public void setPlacementR(long placementR) {
        this.placementR = placementR;
    }

    public long getPlacementCFR() {
        return placementCFR;
    }

    public void setPlacementCFR(long placementCFR) {
        this.placementCFR = placementCFR;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDept() {
        return dept;
    }

    public void setDept(int dept) {
        this.dept = dept;
    }
}
