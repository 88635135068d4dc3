package com.evvarel.client.module.user.bean;

import android.text.TextUtils;

/**
 * Answer of the phone validation (login).
 */
public class UserRegistValidatePhoneRes {
    private String status;
    private String error_message;
    /**
     * Null until a token arrives: the caller takes a non-null token as a login, and an absent
     * token reaches setToken as "".
     */
    private String token;

    public void setStatus(String status) {
        this.status = status;
    }
    public String getError_message() {
        return error_message;
    }
    public void setError_message(String error_message) {
        this.error_message = error_message;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        // Empty and null both store null, so getToken never returns an empty string.
        this.token = TextUtils.isEmpty(token) ? null : token;
    }
}
