/*
 * Holds one stock picture: its id, the owning stock id, the raw bytes, a byte count, and a
 * Selected flag. StockImageAdapter reads the flag to choose the tile's frame color.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructImages
{
    private int ID;
    private int Stockid;
    /**
     * The adapters pass PictureSize to the decoder as the number of bytes to read and treat 0 as
     * no picture. It should not be larger than the length of Picture.
     */
    private int PictureSize;
    private byte[] Picture;
    private boolean Selected;

    /**
     * Picture is left null here. The adapters never read it while PictureSize is still 0.
     */
    public StructImages() {
        ID = 0;
        Stockid = 0;
        PictureSize = 0;
        Selected = false;
    }

    // Getters and setters
    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public int getStockid() {
        return Stockid;
    }

    public void setStockid(int stockid) {
        Stockid = stockid;
    }

    public int getPictureSize() { return PictureSize; }

    public void setPictureSize(int picturesize) {
        PictureSize = picturesize;
    }

    public byte[] getPicture() { return Picture; }

    public void setPicture(byte[] picture) { Picture = picture; }

    public boolean getSelected() { return Selected; }

    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
