/*
 * Holds one delivery address for an account: the record id, company, account code, name, two
 * address lines, city, county, country and postcode. The constructor starts the numbers at 0 and
 * the strings at "". Each accessor reads or writes one field with no checks.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructSldelivery {

    /**
     * These fields have package access rather than private. Other classes in the structures
     * package can read and assign them directly without going through the setters.
     */
    int Sldeliveryid;
    int Company;
    String Account;
    String Name;
    String Add1;
    String Add2;
    String City;
    String County;
    String Country;
    String Postcode;

    /**
     * Defaulting every string to "" means a new record shows blanks rather than null until it is
     * filled.
     */
    public StructSldelivery() {
        Sldeliveryid = 0;
        Company = 0;
        Account = "";
        Name = "";
        Add1 = "";
        Add2 = "";
        City = "";
        County = "";
        Country = "";
        Postcode = "";
    }

    // Getters and setters
    public int getSldeliveryid() {
        return Sldeliveryid;
    }

    public void setSldeliveryid(int sldeliveryid) { Sldeliveryid = sldeliveryid; }

    public int getCompany() {
        return Company;
    }

    public void setCompany(int company) {
        Company = company;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) { Account = account; }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAdd1() {
        return Add1;
    }

    public void setAdd1(String add1) {
        Add1 = add1;
    }

    public String getAdd2() {
        return Add2;
    }

    public void setAdd2(String add2) {
        Add2 = add2;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        County = county;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String postcode) { Postcode = postcode; }
}
