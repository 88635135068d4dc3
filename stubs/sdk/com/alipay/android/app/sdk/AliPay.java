// Stand-in for the Alipay mobile payment SDK's AliPay: pays an order.
// pay() answers unpaid (result status 6001, cancelled by the user). Only a test's own call of
// setAnswerPaidForTest(true) makes it answer paid (9000) with the order it was given, until the
// test calls setAnswerPaidForTest(false). pay() may run on any thread and never uses the handler.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static volatile boolean answerPaid;

    public AliPay(Activity activity, Handler handler) {
    }

    /** For tests only: whether pay() answers paid. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Returns at once. The SDK's pay blocks until paying ends.
     */
    public String pay(String orderInfo) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
