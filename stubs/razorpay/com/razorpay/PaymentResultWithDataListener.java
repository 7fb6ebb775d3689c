// Stand-in for Razorpay's checkout library (com.razorpay), a payment service that can't be had here:
// what the activity that opens a checkout is told of the payment.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
