/*
 * Holds one service a shop offers: an id siid kept as text, a name, a description, a type, an
 * audience and a price. It implements Serializable, so it can be written out with Java
 * serialization along with other shop data.
 */
package com.evvarel.client.module.order.bean;

import java.io.Serializable;

/**
 * A service item of a shop; xiangma_price is in fen.
 */
public class ShopGetResultServiceItem implements Serializable {
    private static final long serialVersionUID = -2467591027348850631L;
    private String audience;
    private String description;
    private String name;
    private String siid;
    private String type;
    /**
     * An int in fen, so 2500 stands for 25.00.
     */
    private int xiangma_price;

    public void setAudience(String audience) {
        this.audience = audience;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setSiid(String siid) {
        this.siid = siid;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setXiangma_price(int xiangma_price) {
        this.xiangma_price = xiangma_price;
    }
}
