package com.evvarel.client.module.order.bean;

import java.io.Serializable;

/**
 * One comment on a shop; score is its number of stars.
 */
public class CommentInfo implements Serializable {
    /**
     * Keep this fixed while the fields stay compatible, so serialized comments still read back.
     */
    private static final long serialVersionUID = -4312876606049523471L;
    private String comment;
    /**
     * An unset score reads 0, that is, no stars.
     */
    private int score;

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
}
