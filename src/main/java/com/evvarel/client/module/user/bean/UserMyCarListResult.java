/*
 * Holds one of the user's saved cars as plain properties: id, description, colour, plate number,
 * type id and image fields. It is Serializable so a list of these can travel in an Intent extra;
 * BookingTest reads such a list back under "myCarNet" and takes the plate number from it.
 */
package com.evvarel.client.module.user.bean;

import java.io.Serializable;

/**
 * A car of the user; tid holds the JSON key car_type_id.
 */
public class UserMyCarListResult implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the fields are unchanged; giving it a
     * new value makes Java reject instances serialized with the old one.
     */
    private static final long serialVersionUID = 1783055427694163012L;
    private int cid;
    private String description;
    private String color;
    private String plate_number;
    private int tid;
    private String icon;
    private String small;
    private String large;

    public int getCid() {
        return cid;
    }
    public void setCid(int cid) {
        this.cid = cid;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public String getPlate_number() {
        return plate_number;
    }
    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }
    public int getTid() {
        return tid;
    }
    public void setTid(int tid) {
        this.tid = tid;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getSmall() {
        return small;
    }
    public void setSmall(String small) {
        this.small = small;
    }
    public void setLarge(String large) {
        this.large = large;
    }
}
