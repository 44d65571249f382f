/*
 * Carries one customer account record. It holds the id and company, the name and address lines,
 * telephone, email and web address, three user fields, the account codes, the update date as text,
 * the Double amounts CreditLimit, OsOrder and Balance, and a delivery code. Both constructors
 * first set every field to "" or zero. The long constructor then overwrites only the fields it
 * takes as arguments. No method checks or converts a value, so each getter returns exactly what
 * was last stored.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructCustomer {

    private int CustomerID;
    private int Company;
    private String Name;
    private String Add1;
    private String Add2;
    private String City;
    private String County;
    private String Country;
    private String Postcode;
    private String InvAcc;
    private String CatAcc;
    /**
     * The update date is held as plain text and is never parsed here.
     */
    private String DateUpdated;
    private String Telephone;
    private String Email;
    private String Userc1;
    private String Userc3;
    private String Userc6;
    private String Www;
    private String Account;
    /**
     * CreditLimit, OsOrder and Balance are boxed Doubles. A null given to their setters comes back
     * as null from the getters, and unboxing it would throw.
     */
    private Double CreditLimit;
    private Double OsOrder;
    private int DeliveryCode;
    private Double Balance;

    // Default constructor
    public StructCustomer() {
        CustomerID = 0;
        Company = 0;
        Name = "";
        Add1 = "";
        Add2 = "";
        City = "";
        County = "";
        Country = "";
        Postcode = "";
        InvAcc = "";
        CatAcc = "";
        DateUpdated = "";
        Telephone = "";
        Email = "";
        Userc1 = "";
        Userc3 = "";
        Userc6 = "";
        Www = "";
        Account = "";
        CreditLimit = 0.0;
        OsOrder = 0.0;
        DeliveryCode = 0;
        Balance  = 0.0;
    }

    /**
     * Resets every field to its default, then copies in the 17 arguments. Company, CatAcc,
     * CreditLimit, OsOrder, DeliveryCode and Balance are not parameters, so they stay at 0, "" or
     * 0.0 until their setters are called. A null string argument is stored as null, which replaces
     * the "" default.
     */
    public StructCustomer(int icustomerid, String iname, String iadd1, String iadd2, String icity, String icounty, String icountry, String ipostcode, String iinvacc, String idateupdated, String itelephone, String iemail, String iuserc1, String iuserc3, String iuserc6, String iwww, String iaccount) {
        CustomerID = 0;
        Company = 0;
        Name = "";
        Add1 = "";
        Add2 = "";
        City = "";
        County = "";
        Country = "";
        Postcode = "";
        InvAcc = "";
        CatAcc = "";
        DateUpdated = "";
        Telephone = "";
        Email = "";
        Userc1 = "";
        Userc3 = "";
        Userc6 = "";
        Www = "";
        Account = "";
        CreditLimit = 0.0;
        OsOrder = 0.0;
        DeliveryCode = 0;
        Balance  = 0.0;

        // The parameters follow the field order except that CatAcc is skipped. The argument after
        // iinvacc is therefore the update date, not CatAcc, and callers passing values by position
        // must follow the parameter list.
        CustomerID = icustomerid;
        Name = iname;
        Add1 = iadd1;
        Add2 = iadd2;
        City = icity;
        County = icounty;
        Country = icountry;
        Postcode = ipostcode;
        InvAcc = iinvacc;
        DateUpdated = idateupdated;
        Telephone = itelephone;
        Email = iemail;
        Userc1 = iuserc1;
        Userc3 = iuserc3;
        Userc6 = iuserc6;
        Www = iwww;
        // Account is the last argument, after the web address, even though it is declared near the
        // end of the fields next to the Double amounts.
        Account = iaccount;
    }

    // Getters and setters
    public int getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(int customerid) {
        CustomerID = customerid;
    }

    public int getCompany() {
        return Company;
    }

    public void setCompany(int company) {
        Company = company;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) { Name = name; }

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

    public void setPostcode(String postcode) {
        Postcode = postcode;
    }

    public String getInvAcc() {
        return InvAcc;
    }

    public void setInvAcc(String invacc) {
        InvAcc = invacc;
    }

    public String getCatAcc() {
        return CatAcc;
    }

    public void setCatAcc(String catacc) {
        CatAcc = catacc;
    }

    public String getDateUpdated() {
        return DateUpdated;
    }

    public void setDateUpdated(String dateupdated) {
        DateUpdated = dateupdated;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getUserc1() {
        return Userc1;
    }

    public void setUserc1(String userc1) {
        Userc1 = userc1;
    }

    public String getUserc3() {
        return Userc3;
    }

    public void setUserc3(String userc3) {
        Userc3 = userc3;
    }

    public String getUserc6() {
        return Userc6;
    }

    public void setUserc6(String userc6) {
        Userc6 = userc6;
    }

    public String getWww() {
        return Www;
    }

    public void setWww(String www) {
        Www = www;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public Double getCreditLimit() {
        return CreditLimit;
    }

    public void setCreditLimit(Double creditlimit) {
        CreditLimit = creditlimit;
    }

    public Double getOsOrder() {
        return OsOrder;
    }

    public void setOsOrder(Double osorder) {
        OsOrder = osorder;
    }

    public Double getBalance() {
        return Balance;
    }

    public void setBalance(Double balance) {
        Balance = balance;
    }

    public int getDeliveryCode() {
        return DeliveryCode;
    }

    public void setDeliveryCode(int deliverycode) {
        DeliveryCode = deliverycode;
    }

}
