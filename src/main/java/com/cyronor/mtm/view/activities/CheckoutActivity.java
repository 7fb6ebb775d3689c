/*
 * Shows the order totals and delivery address, and places the order either after an online payment
 * or as cash on delivery. Totals arrive as a JSON string in the "data" intent extra. The address
 * is the first one cached on the user; if none exists, AddressActivity opens with request code
 * 101. For online payment, getOrderId converts the grand total to paise and fetches an order id,
 * startPayment opens the Razorpay Checkout, and onPaymentSuccess passes the payment ids to order.
 * Cash on delivery calls order directly. A successful order clears the cart count, stores the new
 * quote id and returns to ECartHomeActivity.
 */
package com.cyronor.mtm.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.mtm.R;
import com.cyronor.mtm.domain.helper.Connectivity;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.model.entities.User;
import com.cyronor.mtm.util.PreferenceHelper;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Checkout result callbacks, so the payment screen reports its outcome back to this
 * activity.
 */
public class CheckoutActivity extends AppCompatActivity implements PaymentResultWithDataListener {
    private TextView address,payment;
    /**
     * Sent as address_id by order; set only when initialiseAddress finds a cached address.
     */
    private int addressId;
    /**
     * amount is the grand total text from the intent. getOrderId writes orderId and amountInPaise,
     * and startPayment reads both later.
     */
    private String amount,orderId,amountInPaise;
    /**
     * 0 means online payment and 1 means cash on delivery, the same as the item positions in
     * showPaymentDialog.
     */
    private int mode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // Loads the payment library's resources ahead of the later call to startPayment.
        Checkout.preload(getApplicationContext());

        address=findViewById(R.id.address);
        payment=findViewById(R.id.payment);
        payment.setText("Payment Method:\nOnline");
        mode=0;
        try {
            // initialiseAddress may launch AddressActivity for a result. initialiseAmounts still
            // runs right after it, so the totals are filled behind the address screen.
            initialiseAddress();
            initialiseAmounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CheckoutActivity.this, AddressActivity.class);
                // Request code 101 routes the result to onActivityResult. There, anything but
                // RESULT_OK closes checkout, so backing out of an edit also leaves checkout.
                startActivityForResult(intent,101);
            }
        });

        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentDialog();
            }
        });

        findViewById(R.id.pay_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentDialog();
            }
        });

        findViewById(R.id.order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the cache at tap time, so an address just saved through AddressActivity
                // counts.
                if(PreferenceHelper.getPrefernceHelperInstace().getUserDetail(CheckoutActivity.this).getUserAddressDTOs().isEmpty()){
                    Toast.makeText(CheckoutActivity.this, "Please add delivery address first", Toast.LENGTH_SHORT).show();
                }else {
                    // Online payment first needs an order id from the server. Cash on delivery
                    // goes straight to order with no payment data.
                    if (mode == 0)
                        getOrderId();
                    else
                        order(null, null, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always starts the home screen and finishes this activity.
        Intent intent=new Intent(CheckoutActivity.this, ECartHomeActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Requests a payment order id for the grand total, sent as a string without the decimal point.
     * For example "1234.50" becomes "123450", "1234.5" becomes "123450" and "1234" becomes "123400".
     * Digits past the second decimal are dropped, so "12.345" becomes "1234".
     */
    private void getOrderId() {
        //amount without the decimal point, keeping two decimal digits
        int pos = amount.lastIndexOf('.');
        amountInPaise = "";
        // Example with one decimal digit: for "5.9", pos is 1, and "5" + ("9" + "00").substring(0,
        // 2) gives "590".
        if (pos > -1)
            amountInPaise = amount.substring(0, pos) + (amount.substring(pos + 1) + "00").substring(0, 2);
        else
            amountInPaise = amount + "00";

        // A queued request returns early. Otherwise, including when building the body throws, the
        // no-connection toast is shown.
        if (Connectivity.isConnected(this)) {
            ProgressDialog progress = new ProgressDialog(CheckoutActivity.this);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Please Wait...");
            progress.show();

            JSONObject jsonObject = new JSONObject();
            User user = PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);
            try {
                jsonObject.put("user_id", user.getUserid());
                jsonObject.put("amount", amountInPaise);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.shop.example/api/cart/razorpay-php/payment_api.php",
                        jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            // A result of "1" carries order_id, which is kept in orderId for
                            // startPayment, and ref_id, which is shown as the reference in the
                            // payment description.
                            if (response.getString("result").equals("1")) {
                                orderId=response.getString("order_id");
                                startPayment(response.getString("ref_id"));
                            } else {
                                Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    //dialog to show mode of payment
    private void showPaymentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dismissing the dialog without a choice leaves mode and the label unchanged.
        builder.setCancelable(true);
        builder.setTitle("Select Payment Method");
        // The checked item starts at mode, and the chosen index is stored back into mode. The same
        // scale is used in both directions.
        builder.setSingleChoiceItems(
                new CharSequence[]{"Online Payment", "Cash On Delivery"},
                mode,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mode=which;
                        switch (which){
                            case 0:
                                payment.setText("Payment Method:\nOnline");
                                break;
                            case 1:
                                payment.setText("Payment Method:\nCOD");
                                break;
                        }
                    }
                }
        );
        builder.create().show();
    }

    private void initialiseAddress() throws JSONException {
        // With no cached address the user is sent to AddressActivity. addressId and the address
        // text stay unset until onActivityResult calls this method again after RESULT_OK.
        if(PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this).getUserAddressDTOs().isEmpty()){
            Intent intent=new Intent(CheckoutActivity.this, AddressActivity.class);
            startActivityForResult(intent,101);
        }else{
            JSONObject addressJO=
                    PreferenceHelper.getPrefernceHelperInstace().getUserDetail(CheckoutActivity.this)
                            .getUserAddressDTOs().get(0);
            // Reads the keys that AddressActivity writes into the cached object; addressId becomes
            // address_id in order.
            addressId=addressJO.getInt("addressId");
            String street=addressJO.getString("street1");
            String city=addressJO.getString("city");
            String country=addressJO.getString("country");
            String pincode=addressJO.getString("postcode");
            address.setText(street+"\n"+city+"\n"+country+"\n"+pincode);
        }
    }

    private void initialiseAmounts() throws JSONException {
        // getString throws JSONException for any missing key, and onCreate catches it.
        JSONObject js=new JSONObject(getIntent().getStringExtra("data"));
        // Kept as text, so getOrderId can convert it to paise with string edits and no
        // floating-point rounding.
        amount=js.getString("grandTotal");
        ((TextView) findViewById(R.id.total)).setText("Rs. "+js.getString("grandTotal"));
        ((TextView) findViewById(R.id.sub_total)).setText(js.getString("subTotal"));
        ((TextView) findViewById(R.id.tax_rate)).setText("Tax ("+js.getString("taxRate")+")");
        ((TextView) findViewById(R.id.tax)).setText(js.getString("taxAmount"));
        ((TextView) findViewById(R.id.discount)).setText("-"+js.getString("discountAmount"));
        ((TextView) findViewById(R.id.shipping)).setText("Rs.0");
        ((TextView) findViewById(R.id.gift)).setText("Rs.0");
        ((TextView) findViewById(R.id.wallet)).setText("-Rs.0");
        ((TextView) findViewById(R.id.tot_order)).setText("Rs. "+js.getString("grandTotal"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as pressing back in AddressActivity, returns home and closes
        // checkout.
        if(requestCode==101 && resultCode==RESULT_OK){
            try {
                initialiseAddress();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Intent intent=new Intent(CheckoutActivity.this, ECartHomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cash on delivery passes nulls; the three payment values go into the body only when mode is
     * 0.
     */
    private void order(String rzp_order_id,String rzp_payment_id,String rzp_signature) {
        if(Connectivity.isConnected(this)) {
            ProgressDialog progress = new ProgressDialog(CheckoutActivity.this);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Placing Your Order...");
            progress.show();

            JSONObject jsonObject = new JSONObject();
            User user=PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);
            try{
                // The token, customer id and quote id come from the cached user. The quote id is
                // replaced after a successful order.
                jsonObject.put("user_token",PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this).getCustomerToken());
                jsonObject.put("customer_id",user.getUserid());
                jsonObject.put("address_id",addressId);
                jsonObject.put("quote_id",user.getQuoteId());
                // For online payment, the three values from the payment result are nested under
                // paymentMethod.additional_data.
                if(mode==0){
                    jsonObject.put("payment_method","razorpay");
                    JSONObject paymentMethod=new JSONObject();
                    JSONObject additional=new JSONObject();
                    additional.put( "rzp_order_id",rzp_order_id);
                    additional.put("rzp_payment_id",rzp_payment_id);
                    additional.put("rzp_signature",rzp_signature);
                    paymentMethod.put("additional_data",additional);
                    jsonObject.put("paymentMethod",paymentMethod);
                }
                else{
                    jsonObject.put("payment_method","cashondelivery");
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.shop.example/api/cart/create_order.php",
                        jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        try {
                            if (response.getString("status").equals("1")) {
                                // On success the cart count is set to 0 and the server's new
                                // quote_id is saved, so the next order sends the new quote id.
                                PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(CheckoutActivity.this,0);
                                User user1=PreferenceHelper.getPrefernceHelperInstace().getUserDetail(CheckoutActivity.this);
                                user1.setQuoteId(response.getInt("quote_id"));
                                PreferenceHelper.getPrefernceHelperInstace().setUserDetail(CheckoutActivity.this, user1);
                                Toast.makeText(CheckoutActivity.this, "Your Order has placed successfully", Toast.LENGTH_SHORT).show();
                                Intent intent=new Intent(CheckoutActivity.this, ECartHomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        // Unlike the other requests here, a network or server failure also shows
                        // an error toast.
                        Toast.makeText(CheckoutActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // With zero retries, Volley sends the order POST once.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(CheckoutActivity.this).addToRequestQueue(jsonObjectRequest);
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from getOrderId's success handler; ref_id appears only in the description text.
     */
    public void startPayment(String ref_id) {
        Checkout checkout = new Checkout();
        checkout.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", "Reference No.: " + ref_id);
            // orderId and amountInPaise must already hold the id returned by getOrderId and the
            // amount in paise that it was requested for.
            options.put("order_id", orderId);
            options.put("currency", "INR");
            options.put("amount", amountInPaise);

            // Opens the payment screen; the outcome arrives in onPaymentSuccess or onPaymentError.
            checkout.open(this, options);

        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // Places the order with the order id, payment id and signature taken from paymentData.
        order(paymentData.getOrderId(),paymentData.getPaymentId(),paymentData.getSignature());
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Only a toast is shown. Tapping the order button again calls getOrderId and requests a
        // fresh order id.
        Toast.makeText(this, "Error while receiving payment!", Toast.LENGTH_SHORT).show();
    }
}
