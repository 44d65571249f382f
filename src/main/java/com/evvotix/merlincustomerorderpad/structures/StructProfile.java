/*
 * Holds one profile record: a numeric id, a name, a URL and a DSN string. Both constructors set
 * all four fields, and the accessors pass values through unchanged.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructProfile {

    private int ProfileID;
    private String Name;
    private String URL;
    private String DSN;

    public StructProfile() {
        ProfileID = 0;
        Name = "";
        URL = "";
        DSN = "";
    }

    /**
     * The arguments come in the order name, URL, DSN and then id, which differs from the field
     * order. The id is the last argument.
     */
    public StructProfile(String iname, String iurl, String idsn, int iprofileid) {
        Name = iname;
        DSN = idsn;
        URL = iurl;
        ProfileID = iprofileid;
    }

    // Getters and setters
    public int getProfileID() {
        return ProfileID;
    }

    public void setProfileID(int profileid) { ProfileID = profileid; }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        URL = url;
    }

    public String getDSN() {
        return DSN;
    }

    public void setDSN(String dsn) {
        DSN = dsn;
    }

}
