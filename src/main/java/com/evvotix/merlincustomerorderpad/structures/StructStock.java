/*
 * Holds one stock item as a mutable record: a part code, an update date as text, five description
 * lines, a unit count and its text form, a price, a quantity on hand, a barcode quantity, a pseudo
 * part code, and an optional image as raw bytes with a separate size. It can be built empty, or
 * from most fields in one constructor call, with the image and barcode quantity then set through
 * setters.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructStock {
    private int Stockid;
    private String Part;
    private String DateUpdated;
    private String Desc1;
    private String Desc2;
    private String Desc3;
    private String Desc4;
    private String Desc5;
    private int UOI;
    private String DUOI;
    /**
     * Price, QtyHand and BarcodeQty are boxed Double values, so they can hold null; unboxing a
     * null one into a double throws NullPointerException.
     */
    private Double Price;
    private Double QtyHand;
    /**
     * PictureSize is stored apart from Picture, and setPicture does not update it, so callers set
     * both to keep them matching, for example a 2048-byte array with size 2048.
     */
    private int PictureSize;
    private byte[] Picture;
    private Double BarcodeQty;
    private String PseudoPart;


    // Initialise Class
    public StructStock(){
        // Picture is never assigned here, so it stays null, while every other field starts empty
        // or at zero.
        Stockid = 0;
        Part = "";
        DateUpdated = "";
        Desc1  = "";
        Desc2  = "";
        Desc3  = "";
        Desc4  = "";
        Desc5  = "";
        UOI = 0;
        DUOI  = "";
        Price = 0.0;
        QtyHand = 0.0;
        PictureSize = 0;
        BarcodeQty = 0.0;
        PseudoPart = "";
    }

    // Create class data
    public StructStock(int stockid, String part, String dateUpdated, String desc1, String desc2,
                       String desc3, String desc4, String desc5, int UOI, String DUOI,
                       Double price, Double qtyHand, String pseudoPart){
        // Stores each argument as given, with no null checks; Picture stays null, and PictureSize
        // and BarcodeQty are reset to zero because the argument list has no values for them.
        this.Stockid = stockid;
        this.Part = part;
        this.DateUpdated= dateUpdated;
        this. Desc1 =  desc1;
        this. Desc2 =  desc2;
        this. Desc3 =  desc3;
        this. Desc4 =  desc4;
        this. Desc5 =  desc5;
        this. UOI = UOI;
        this. DUOI =  DUOI;
        this.Price = price;
        this.QtyHand = qtyHand;
        this.PseudoPart = pseudoPart;
        this.PictureSize = 0;
        this.BarcodeQty = 0.0;
    }

    // Define Getters and Setters
    public int getStockid(){return  Stockid;}
    public void setStockid(int stockid){this.Stockid=stockid;}
    public String getPart(){return  Part;}
    public void setPart(String part){this.Part=part;}
    public String getDateUpdated(){return  DateUpdated;}
    public void setDateUpdated(String dateUpdated){this.DateUpdated = dateUpdated;}
    public String getDesc1(){return Desc1 ;}
    public void setDesc1(String desc1){this.Desc1 = desc1;}
    public String getDesc2(){return Desc2 ;}
    public void setDesc2(String desc2){this.Desc2 = desc2;}
    public String getDesc3(){return Desc3 ;}
    public void setDesc3(String desc3){this.Desc3 = desc3;}
    public String getDesc4(){return Desc4 ;}
    public void setDesc4(String desc4){this.Desc4 = desc4;}
    public String getDesc5(){return Desc5 ;}
    public void setDesc5(String desc5){this.Desc5 = desc5;}
    public int getUOI(){return UOI;}
    public void setUOI(int uOI){this.UOI=uOI; }
    public String getDUOI(){return DUOI;}
    public void setDUOI(String dUOI){this.DUOI=dUOI;}
    public Double getPrice(){return Price;}
    public void setPrice(Double price){this.Price=price;}
    public Double getQtyHand(){return QtyHand;}
    public void setQtyHand(Double qtyHand){this.QtyHand=qtyHand;}
    public int getPictureSize(){return PictureSize;}
    public void setPictureSize(int pictureSize){this.PictureSize=pictureSize;}
    /**
     * Returns the stored array itself, not a copy, so writing into it changes this record's
     * picture; setPicture likewise keeps a reference to the caller's array.
     */
    public byte[] getPicture(){return  Picture;}
    public void setPicture(byte[] picture){this.Picture = picture;}
    public Double getBarcodeQty(){return BarcodeQty;}
    public void setBarcodeQty(Double barcodeQty){this.BarcodeQty=barcodeQty;}
    public String getPseudoPart(){return PseudoPart;}
    public void setPseudoPart(String pseudoPart){this.PseudoPart=pseudoPart;}

}
