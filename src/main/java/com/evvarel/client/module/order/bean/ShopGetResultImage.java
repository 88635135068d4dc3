/*
 * Holds one picture: its id fid and strings for its icon, small and large forms. It is
 * Serializable so it can be written out inside the image list of a ShopGetResultTrend.
 */
package com.evvarel.client.module.order.bean;

import java.io.Serializable;

/**
 * One shop picture in its sizes.
 */
public class ShopGetResultImage implements Serializable {
    private static final long serialVersionUID = 5209137744128096183L;
    private int fid;
    private String icon;
    private String large;
    private String small;

    public void setFid(int fid) {
        this.fid = fid;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getLarge() {
        return large;
    }
    public void setLarge(String large) {
        this.large = large;
    }
    public void setSmall(String small) {
        this.small = small;
    }
}
