/*
 * Holds one bookmarked shop as its list row needs it: an id, a name, an address, bookmark and busy
 * flags, a score and a location. position packs both coordinates into a single string in the order
 * its comment gives, so a caller must split and parse it before use.
 */
package com.evvarel.client.module.order.bean;

/**
 * A shop of the bookmark list; title is the title of the shop's trend.
 */
public class ShopListResult {
    private String shop_id;
    private String address;
    private boolean bookmark;
    private boolean busy;
    private String name;
    /*经度,纬度*/
    private String position;
    /**
     * The score is a whole number, and this class sets no bounds on its range.
     */
    private int score;
    private String title;

    public String getShop_id() {
        return shop_id;
    }
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public boolean isBookmark() {
        return bookmark;
    }
    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }
    public boolean isBusy() {
        return busy;
    }
    public void setBusy(boolean busy) {
        this.busy = busy;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPosition() {
        return position;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
