/*
 * Holds one delivery option as a record id, an integer code and a name. They start at 0, 0 and "",
 * and the accessors pass values through unchanged.
 */
package com.evvotix.merlincustomerorderpad.structures;

public class StructDelivery {

    private int Deliveryid;
    private int Code;
    private String Name;

    public StructDelivery() {
        Deliveryid = 0;
        Code = 0;
        Name = "";
    }

    // Getters and setters
    public int getDeliveryid() {
        return Deliveryid;
    }

    public void setDeliveryid(int deliveryid) {
        Deliveryid = deliveryid;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
