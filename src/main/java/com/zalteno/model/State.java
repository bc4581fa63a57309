/*
 * Holds a state's ID, the ID of its country and its name, which is an empty string rather than
 * null until set.
 */
package com.zalteno.model;

public class State {
    private int ID;
    private int countryID;
    private String name = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
