package com.evvarel.client.module.order.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The latest news of a shop; passed to its screen as the "ShopGetResultTrend" extra.
 */
public class ShopGetResultTrend implements Serializable {
    /**
     * Keep this fixed while the fields stay compatible, so the extra still reads back.
     */
    private static final long serialVersionUID = 6390124587203316594L;
    private String body;
    private String endtime;
    private String title;
    /**
     * Stays null while no pictures are parsed, which the trend screen treats as none.
     */
    private ArrayList<ShopGetResultImage> image;

    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getEndtime() {
        return endtime;
    }
    /**
     * endtime is kept as the server's text; nothing here parses it.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * The list itself is returned, so a caller's changes show in this trend. It may be null.
     */
    public ArrayList<ShopGetResultImage> getImage() {
        return image;
    }
}
