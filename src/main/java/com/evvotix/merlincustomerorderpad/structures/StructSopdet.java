/*
 * Holds one order detail line: its id, the id of its header, the part code, quantity, description,
 * price and an optional pseudo part. SopdetItemAdapter shows the pseudo part in place of Part when
 * it is non-empty, uses Part to fetch the stock record, and deletes the line by its Sopdetid.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructSopdet
{
    private int Sopdetid;
    private int Sopheadid;
    private String Part;
    /**
     * Qty and Price are boxed Doubles, so a null stored through a setter comes back as null.
     */
    private Double Qty;
    private String Desc;
    private Double Price;
    /**
     * PseudoPart defaults to "" because the adapter calls equals on it. A null value would throw
     * when the row is drawn.
     */
    private String PseudoPart;

    public StructSopdet() {
        Sopdetid = 0;
        Sopheadid = 0;
        Part = "";
        Qty = 0.0;
        Desc = "";
        Price = 0.0;
        PseudoPart = "";
    }

    /**
     * Resets each field, then assigns all seven arguments in order. Any null passed in is stored
     * as it is, including a null pseudo part.
     */
    public StructSopdet(int isopdetid, int isopheadid, String ipart, Double iqty, String idesc, Double iprice, String ipseudopart) {
        Sopdetid = 0;
        Sopheadid = 0;
        Part = "";
        Qty = 0.0;
        Desc = "";
        Price = 0.0;
        PseudoPart = "";

        Sopdetid = isopdetid;
        Sopheadid = isopheadid;
        Part = ipart;
        Qty = iqty;
        Desc = idesc;
        Price = iprice;
        PseudoPart = ipseudopart;
    }

    // Getters and setters
    public int getSopdetid() {
        return Sopdetid;
    }

    public void setSopdetid(int sopdetid) {
        Sopdetid = sopdetid;
    }

    public int getSopheadid() { return Sopheadid; }

    public void setSopheadid(int sopheadid) {
        Sopheadid = sopheadid;
    }

    public String getPart() {
        return Part;
    }

    public void setPart(String part) {
        Part = part;
    }

    public Double getQty() { return Qty; }

    public void setQty(Double qty) {
        Qty = qty;
    }

    public String getDesc() {return Desc; }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    public String getPseudoPart() {
        return PseudoPart;
    }

    public void setPseudoPart(String pseudopart) {
        PseudoPart = pseudopart;
    }
}
