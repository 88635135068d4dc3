/*
 * Describes one orderable service item: its numeric id siid, name, description, type, audience and
 * price. The price is kept as text, so a caller must parse it before adding or comparing amounts.
 */
package com.evvarel.client.module.order.bean;

import java.io.Serializable;

/**
 * A service item of the pre-order data; xiangma_price is in fen.
 */
public class PreDataItem implements Serializable {
    private static final long serialVersionUID = 7935100163264421878L;
    private String audience;
    private String description;
    private String name;
    private int siid;
    private String type;
    /**
     * Since this is a String in fen, a value of "1500" means 15.00 only after the caller parses it
     * and divides by 100.
     */
    private String xiangma_price;

    public void setAudience(String audience) {
        this.audience = audience;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getSiid() {
        return siid;
    }
    public void setSiid(int siid) {
        this.siid = siid;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getXiangma_price() {
        return xiangma_price;
    }
    public void setXiangma_price(String xiangma_price) {
        this.xiangma_price = xiangma_price;
    }
}
