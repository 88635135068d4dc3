/*
 * Plain data for one car type: a numeric id, a display name and an image, each read and written
 * through a getter and setter pair.
 */
package com.evvarel.client.module.cleancar.bean;

/**
 * A car type of one brand.
 */
public class CarInfo {
    private int car_type_id;
    private String car_type_name;
    private String image;

    public int getCar_type_id() {
        return car_type_id;
    }
    public void setCar_type_id(int car_type_id) {
        this.car_type_id = car_type_id;
    }
    public String getCar_type_name() {
        return car_type_name;
    }
    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
