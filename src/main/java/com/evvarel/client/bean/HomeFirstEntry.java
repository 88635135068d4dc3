package com.evvarel.client.bean;

/**
 * A car on the front page; cid is the car id passed on with the action.
 */
public class HomeFirstEntry extends HomeAction {
    /**
     * cid is an int, so a missing car id reads as 0, not null.
     */
    private int cid;
    private String image;

    public int getCid() {
        return cid;
    }
    public void setCid(int cid) {
        this.cid = cid;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
