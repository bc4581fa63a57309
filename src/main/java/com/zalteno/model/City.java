/*
 * One city: its own ID, the ID of the state it belongs to, and its name; stateID has a setter but
 * no getter.
 */
package com.zalteno.model;

public class City {
    private int ID;
    private int stateID;
    private String name = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setStateID(int stateID) {
        this.stateID = stateID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
