// Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves. Alipay cannot be reached through it: pay()
// answers "6001" (the user left the payment), so the order stays unpaid. Only a test's own call to
// answerNextPaid() makes the next pay() answer "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next pay() answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    /** Answers in Alipay's form: resultStatus={code};memo={text};result={text}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (takePaid()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}
