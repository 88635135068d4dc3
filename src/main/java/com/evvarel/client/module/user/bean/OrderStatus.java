package com.evvarel.client.module.user.bean;

/**
 * An order status code; EnumOrderStatus turns it into its label and sets show.
 */
public class OrderStatus {
    private String status;
    /**
     * Starts false; the constructor sets only the status, so show changes only through setShow.
     */
    private boolean show;

    public OrderStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public boolean isShow() {
        return show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
}
