/*
 * Holds a chosen address as a short title, a longer detail and its latitude and longitude. It is
 * Serializable so it can be written into an Intent extra.
 */
package com.evvarel.client.module.cleancar.bean;

import java.io.Serializable;

/**
 * A picked service address; passed between screens as the "loction" extra.
 */
public class LocationInfo implements Serializable {
    /**
     * A fixed id keeps instances written earlier readable; changing it makes those fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3158406527130911201L;
    private String title;
    private String detail;
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
