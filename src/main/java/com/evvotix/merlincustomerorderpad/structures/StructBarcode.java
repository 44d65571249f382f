/*
 * Holds one barcode entry: a company number, a part code, the barcode text and a quantity. The
 * constructor starts the strings at "" and the numbers at 0, so the getters return non-null values
 * until a setter stores null.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructBarcode
{
    private int Company;
    private String Part;
    private String Barcode;
    /**
     * Qty is a boxed Double, so setQty accepts null and getQty returns it unchanged.
     */
    private Double Qty;

    public StructBarcode()
    {
        Company = 0;
        Part = "";
        Barcode = "";
        Qty = 0.0;
    }

    // Getters and setters
    public int getCompany() {
        return Company;
    }

    public void setCompany(int company) {
        Company = company;
    }

    public String getPart() {
        return Part;
    }

    public void setPart(String part) { Part = part; }

    public String getBarcode() { return Barcode; }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public Double getQty() {
        return Qty;
    }

    public void setQty(Double qty) {
        Qty = qty;
    }
}
