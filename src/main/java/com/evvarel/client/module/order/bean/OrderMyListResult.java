/*
 * Holds one order row: its numeric id oid, its service address, its status and time as text, and
 * the car's plate number. Every field is a plain value with a getter and setter and no checks or
 * conversions.
 */
package com.evvarel.client.module.order.bean;

/**
 * An order of the user's order list; plate_number holds the JSON key car_plate_number.
 */
public class OrderMyListResult {
    private String address;
    private int oid;
    private String status;
    private String time;
    private String plate_number;

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public int getOid() {
        return oid;
    }
    public void setOid(int oid) {
        this.oid = oid;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getPlate_number() {
        return plate_number;
    }
    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }
}
