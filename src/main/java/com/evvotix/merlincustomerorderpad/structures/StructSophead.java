/*
 * Holds one sales order header as a mutable record: account codes, the order reference, creation
 * and send dates kept as text, two integer values, a full delivery address, a reference, a due
 * date, notes and a delivery code. Callers build it empty and fill it through setters. Its natural
 * order, from compareTo, sorts headers by the text of their creation date, so a list of headers
 * can be put in that order with a standard sort.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructSophead implements Comparable<StructSophead>
{
    /**
     * Numeric key of the header, 0 until a setter assigns one.
     */
    private int Sopheadid;
    private String InvAcc;
    private String DelAcc;
    private String SalesOrder;
    /**
     * All dates here are plain strings with no parsing or checking, so their format is whatever
     * the caller stores, and compareTo depends on the format of DateCreated.
     */
    private String DateCreated;
    private String DateSent;
    /**
     * Quote and Prospect are plain ints that default to 0, and nothing in this class limits their
     * values.
     */
    private int Quote;
    private int Prospect;
    private String DelName;
    private String DelAdd1;
    private String DelAdd2;
    private String DelCity;
    private String DelCounty;
    private String DelPostcode;
    private String DelCountry;
    private String Ref;
    private String DueDate;
    private String DeliveryNotes;
    private int DeliveryCode;

    // Setup the class
    public StructSophead() {
        // Starts every String at an empty string and every int at 0, so the getters return
        // non-null values until a setter is handed null.
        Sopheadid = 0;
        InvAcc = "";
        DelAcc = "";
        SalesOrder = "";
        DateCreated = "";
        DateSent = "";
        Quote = 0;
        Prospect = 0;
        DelName = "";
        DelAdd1 = "";
        DelAdd2 = "";
        DelCity = "";
        DelCounty = "";
        DelPostcode = "";
        DelCountry = "";
        Ref = "";
        DueDate = "";
        DeliveryNotes = "";
        DeliveryCode = 0;
    }

    // Getters and Setters
    public int getSopheadid() {return Sopheadid; }
    /**
     * Each setter stores its argument as given, null included, with no checks; a null DateCreated
     * makes a later compareTo on either side throw NullPointerException.
     */
    public void setSopheadid(int sopheadid) { Sopheadid = sopheadid; }
    public String getInvAcc() { return InvAcc; }
    public void setInvAcc(String invAcc) { InvAcc = invAcc; }
    public String getDelAcc() { return DelAcc;}
    public void setDelAcc(String delAcc) { DelAcc = delAcc;}
    public String getSalesOrder() { return SalesOrder; }
    public void setSalesOrder(String salesOrder) { SalesOrder = salesOrder; }
    public String getDateCreated() { return DateCreated; }
    public void setDateCreated(String dateCreated) { DateCreated = dateCreated; }
    public String getDateSent() { return DateSent; }
    public void setDateSent(String dateSent) { DateSent = dateSent; }
    public int getQuote() { return Quote; }
    public void setQuote(int quote) { Quote = quote; }
    public int getProspect() { return Prospect; }
    public void setProspect(int prospect) { Prospect = prospect; }
    public String getDelName() { return DelName; }
    public void setDelName(String delName) { DelName = delName; }
    public String getDelAdd1() { return DelAdd1; }
    public void setDelAdd1(String delAdd1) { DelAdd1 = delAdd1; }
    public String getDelAdd2() { return DelAdd2; }
    public void setDelAdd2(String delAdd2) { DelAdd2 = delAdd2; }
    public String getDelCity() { return DelCity; }
    public void setDelCity(String delCity) { DelCity = delCity; }
    public String getDelCounty() { return DelCounty; }
    public void setDelCounty(String delCounty) { DelCounty = delCounty; }
    public String getDelPostcode() { return DelPostcode; }
    public void setDelPostcode(String delPostcode) { DelPostcode = delPostcode; }
    public String getDelCountry() { return DelCountry; }
    public void setDelCountry(String delCountry) { DelCountry = delCountry; }
    public String getRef() { return Ref; }
    public void setRef(String ref) { Ref = ref; }
    public String getDueDate() { return DueDate; }
    public void setDueDate(String dueDate) { DueDate = dueDate; }
    public String getDeliveryNotes() { return DeliveryNotes; }
    public void setDeliveryNotes(String deliveryNotes) { DeliveryNotes = deliveryNotes; }
    public int getDeliveryCode() { return DeliveryCode; }
    public void setDeliveryCode(int deliveryCode) { DeliveryCode = deliveryCode; }

    /**
     * Compares DateCreated with String.compareTo, character by character, so dates order correctly
     * only when stored in a fixed-width, year-first form; for example, "10" sorts before "9"
     * because '1' is less than '9'. Equal texts return 0, so headers created at the same recorded
     * time keep no set order between them.
     */
    @Override
    public int compareTo(StructSophead o) {
        // Sort by date created ascending
        return getDateCreated().compareTo(o.getDateCreated());
    }
}
