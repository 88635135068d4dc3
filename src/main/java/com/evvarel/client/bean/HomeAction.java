package com.evvarel.client.bean;

/**
 * One tap target from the front page: action is core, login_url or url, target says
 * where to go and args carries its query (for example oid=123).
 */
public class HomeAction {
    private String action;
    private String target;
    /**
     * args holds the raw query text; nothing here splits or decodes it.
     */
    private String args;

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getTarget() {
        return target;
    }
    public void setTarget(String target) {
        this.target = target;
    }
    public String getArgs() {
        return args;
    }
    public void setArgs(String args) {
        this.args = args;
    }
}
