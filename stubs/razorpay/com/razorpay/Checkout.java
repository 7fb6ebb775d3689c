// Stand-in for Razorpay's checkout library (com.razorpay), a payment service that can't be had here.
// Like any billing stand-in it answers unpaid: open() reports a payment error to the activity. Only a
// test's own call to answerPaid(true) makes it report a payment, carrying the options' order_id.
// A test can read the options of the last payment opened.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {

    private static final int PAYMENT_CANCELED = 0;

    private static boolean paid = false;
    private static int payments = 0;
    private static JSONObject lastOptions;

    public static void preload(Context context) {
    }

    /** For tests only: whether the next payments are made (true) or fail (false, the default). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** For tests only: the options of the last payment opened. */
    public static JSONObject lastOptions() {
        return lastOptions;
    }

    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        lastOptions = options;
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id");
        if (!paid) {
            listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed", new PaymentData(orderId, null, null));
            return;
        }
        String paymentId = "pay_stub" + (++payments);
        String signature = Integer.toHexString((orderId + "|" + paymentId).hashCode());
        listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, signature));
    }
}
