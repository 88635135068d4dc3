/*
 * Adds a banner's title and picture to the action, target and args it inherits from HomeAction.
 */
package com.evvarel.client.bean;

/**
 * A banner entry of the discovery list.
 */
public class HomeSecondEntry extends HomeAction {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
}
