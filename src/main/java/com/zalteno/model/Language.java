/*
 * A language option: a name, a display label and an image resource ID. LanguageAdapter shows the
 * image and the label, and LanguageArrayAdapter shows only the label.
 */
package com.zalteno.model;

public class Language {
    private String name = "";
    private String label = "";
    /**
     * Only the three-argument constructor sets label and imageResID; the no-argument one leaves
     * them "" and 0, and neither has a setter.
     */
    private int imageResID;

    public Language() {
    }

    public Language(String name, String label, int imageResID) {
        this.name = name;
        this.label = label;
        this.imageResID = imageResID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public int getImageResID() {
        return imageResID;
    }
}
