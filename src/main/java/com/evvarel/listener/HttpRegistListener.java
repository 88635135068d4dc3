/*
 * Callback that receives the registration task's parsed phone-validation response, which may be
 * null.
 */
package com.evvarel.listener;

import com.evvarel.client.module.user.bean.UserRegistValidatePhoneRes;

public interface HttpRegistListener {
    public void onResult(UserRegistValidatePhoneRes result);
}
