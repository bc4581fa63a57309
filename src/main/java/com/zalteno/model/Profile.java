/*
 * Holds a member's profile: identity and contact text, status, activity times, last IP and four
 * public location objects. The country, state, city and county objects are created with each
 * Profile, so they start non-null, and the class does not tie them to each other; their parent IDs
 * are only what callers set. The country display name has no field of its own here, because
 * getCountryDisplay and setCountryDisplay pass through to the country object. ID, status,
 * createdOn, lastActivity, lastLogin and lastIP can be set but not read back through this class.
 */
package com.zalteno.model;

public class Profile {
    private int ID;
    private String memberID = "";
    private String username = "";
    private String name = "";
    /**
     * This and the other text fields default to "" and are stored and returned as given, with no
     * format checks.
     */
    private String nric = "";
    private String dateOfBirth = "";
    private String email = "";
    private String phone = "";
    private String address = "";
    private String postcode = "";
    private String status = "";
    private long createdOn;
    private long lastActivity;
    private long lastLogin;
    private String lastIP = "";

    /**
     * Public and replaceable; reassigning country also changes what getCountryDisplay returns,
     * since it reads through this field.
     */
    public Country country = new Country();
    public State state = new State();
    public City city = new City();
    public County county = new County();

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNric() {
        return nric;
    }

    public void setNric(String nric) {
        this.nric = nric;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /** The country's display name, kept in country so that both ways of reading it agree. */
    public String getCountryDisplay() {
        return country.getDisplay();
    }

    public void setCountryDisplay(String countryDisplay) {
        country.setDisplay(countryDisplay);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setLastIP(String lastIP) {
        this.lastIP = lastIP;
    }
}
