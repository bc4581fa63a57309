/*
 * One county: its ID, the ID of its parent city, and its name; cityID can be set but not read back
 * here.
 */
package com.zalteno.model;

public class County {
    private int ID;
    private int cityID;
    private String name = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
