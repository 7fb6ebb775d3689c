/*
 * Lets the user create or edit a single delivery address and save it to the server with a POST
 * request. onCreate loads city and state suggestions from JSON assets, then fills the form from
 * the cached user. If that user already has an address, the screen switches to update mode.
 * Tapping save clears old field errors, checks the fields in order and, if all pass, posts either
 * an add body or an update body. When the server returns status "1", the posted body replaces the
 * cached address list and the activity finishes with RESULT_OK; back finishes with
 * RESULT_CANCELED.
 */
package com.cyronor.mtm.view.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {
    private EditText firstName,lastName,mobile,street,zip;
    private AutoCompleteTextView city,state;
    private TextInputLayout firstLayout,lastLayout,mobLayout,streetLayout,zipLayout,cityLayout,stateLayout;
    /**
     * Parallel lists filled from the same asset entries: states.get(i) is the name whose numeric
     * id is stateIds.get(i). save checks a name against states, and saveRequest turns the name
     * into its id by position.
     */
    private ArrayList<String> states;
    private ArrayList<Integer> stateIds;
    /**
     * Set by initialiseValues when the cached user has at least one address. It picks the update
     * endpoint and body keys in saveRequest, and it decides where the saved addressId comes from.
     */
    private boolean isUpdate=false;
    /**
     * Id of the cached first address in update mode; it stays -1 when adding.
     */
    private int id=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        //Initialising views
        firstName=findViewById(R.id.firstname);
        lastName=findViewById(R.id.lastname);
        mobile=findViewById(R.id.mobile);
        street=findViewById(R.id.street);
        zip=findViewById(R.id.zip);
        city=findViewById(R.id.city);
        state=findViewById(R.id.state);
        firstLayout=findViewById(R.id.firstnameLayout);
        lastLayout=findViewById(R.id.lastnameLayout);
        mobLayout=findViewById(R.id.mobileLayout);
        streetLayout=findViewById(R.id.streetLayout);
        zipLayout=findViewById(R.id.zipLayout);
        cityLayout=findViewById(R.id.cityLayout);
        stateLayout=findViewById(R.id.stateLayout);

        // save and saveRequest index into states and stateIds, so initialiseState has to succeed
        // before they can work. An exception in any step skips the steps after it.
        try {
            initialiseCity();
            initialiseState();
            initialiseValues();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from an earlier attempt are cleared first, so only the field that fails
                // this time is marked.
                setError();
                //verify and send the request to server
                save();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // CheckoutActivity reloads the address only on RESULT_OK; any other result makes it leave
        // checkout.
        setResult(RESULT_CANCELED);
        finish();
    }

    //Fetching user Details and all required data from pref helper
    private void initialiseValues() throws JSONException {
        User user= PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this);
        firstName.setText(user.getUserfname());
        lastName.setText(user.getUserlname());
        // The mobile field always starts empty, so the user must type the number on every visit,
        // because save rejects an empty one.
        mobile.setText("");
        if(!user.getUserAddressDTOs().isEmpty()) {
            isUpdate=true;
            // Only the first cached address is used. Its region holds the state name written back
            // by saveRequest's success handler, not the numeric id that was sent.
            JSONObject address = user.getUserAddressDTOs().get(0);
            id=address.getInt("addressId");
            street.setText(address.getString("street1"));
            city.setText(address.getString("city"));
            state.setText(address.getString("region"));
            zip.setText(address.getString("postcode"));
        }
    }

    //Picking City name from the json file in assets folder
    private void initialiseCity() throws IOException, JSONException {
        // Reads the whole asset into one buffer sized by available(). The content is parsed as a
        // JSON array of plain city name strings.
        InputStream is = this.getAssets().open("cities-name-list.json");
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        JSONArray json = new JSONArray(new String(buffer, StandardCharsets.UTF_8));
        List<String> arrayList=new ArrayList<>();
        for (int i=0;i<json.length();i++){
            arrayList.add(json.getString(i));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, arrayList);

        city.setThreshold(2); //suggestions start after two characters
        city.setAdapter(arrayAdapter);
    }

    //Picking State name and state id from the json files in assets folder
    private void initialiseState() throws IOException, JSONException {
        // Each entry is an object with an integer id and a name. Both lists get one item per entry
        // in the same order, which keeps the index pairing that saveRequest relies on.
        InputStream is = this.getAssets().open("state-name-list.json");
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        JSONArray json = new JSONArray(new String(buffer, StandardCharsets.UTF_8));
        states=new ArrayList<>();
        stateIds=new ArrayList<>();

        for (int i=0;i<json.length();i++){
            stateIds.add(json.getJSONObject(i).getInt("id"));
            states.add(json.getJSONObject(i).getString("name"));
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, states);

        state.setThreshold(2); //suggestions start after two characters
        state.setAdapter(arrayAdapter);
    }

    //Checking for validations
    public void save(){
        // Checks stop at the first failure, so at most one error shows per tap. The state must
        // match a suggestion exactly, because List.indexOf compares case-sensitively. The city
        // only has to be non-empty, so a city not in the list is accepted.
        if(firstName.getText().toString().length()==0) firstLayout.setError("Please Enter First Name");
        else if(lastName.getText().toString().length()==0) lastLayout.setError("Please Enter Last Name");
        else if(mobile.getText().toString().length()==0) mobLayout.setError("Please Enter Mobile No");
        else if(street.getText().toString().length()==0) streetLayout.setError("Please Enter Street Address");
        else if(state.getText().toString().length()==0) stateLayout.setError("Please Enter State");
        else if(states.indexOf(state.getText().toString())==-1) stateLayout.setError("Please Enter Valid State");
        else if(city.getText().toString().length()==0) cityLayout.setError("Please Enter City");
        else if(zip.getText().toString().length()==0) zipLayout.setError("Please Enter Zip Code");
        else saveRequest();
    }

    private void saveRequest(){
        // A queued request returns early. Without connectivity, or if building the body throws,
        // control reaches the toast at the end.
        if(Connectivity.isConnected(this)) {
            //to show progress
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Updating...");
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                String url="";
                // Update and add use different endpoints and differently named flag keys. Only the
                // update body carries the address id, under aId.
                if(isUpdate){
                    url="https://www.shop.example/api/customer/customer_address_update_api.php";
                    jsonObject.put("aId", id);
                    jsonObject.put("isBilling", 1);
                    jsonObject.put("isShipping", 1);
                    jsonObject.put("isAddressbook", 1);
                }else{
                    url="https://www.shop.example/api/customer/customer_address_add_api.php";
                    jsonObject.put("setIsDefaultBilling", 1);
                    jsonObject.put("setIsDefaultShipping", 1);
                    jsonObject.put("setSaveInAddressBook", 1);
                }

                // cId is read from the cached user, not from a form field.
                jsonObject.put("cId", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(this).getUserid());
                jsonObject.put("firstname",firstName.getText().toString());
                jsonObject.put("lastname",lastName.getText().toString());
                jsonObject.put("company","");
                jsonObject.put("houseno","");
                // Country is fixed to IN; company and house number are always sent empty.
                jsonObject.put("country","IN");
                jsonObject.put("city",city.getText().toString());
                jsonObject.put("telephone",mobile.getText().toString());
                jsonObject.put("postcode",zip.getText().toString());
                jsonObject.put("street1",street.getText().toString());
                // Sends the numeric state id: the typed name's position in states picks the
                // matching entry in stateIds. For example, a name at index 3 sends
                // stateIds.get(3). save has already rejected names not in the list, so indexOf
                // does not return -1 here.
                jsonObject.put("region",stateIds.get(states.indexOf(state.getText().toString())));

                JsonObjectRequest jsonObjectRequest =
                        new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                try {
                                    // A status of "1" means the address was saved; the request
                                    // body itself then becomes the cached address.
                                    if (response.getString("status").equals("1")) {
                                        User user=PreferenceHelper.getPrefernceHelperInstace().getUserDetail(AddressActivity.this);
                                        // Clearing first leaves exactly one cached address, the
                                        // one just saved.
                                        user.getUserAddressDTOs().clear();
                                        if(isUpdate){
                                            // The posted JSONObject is reused as the cached
                                            // address. It gains addressId, which is kept from the
                                            // update or taken from the add response.
                                            jsonObject.put("addressId",id);
                                        }else {
                                            jsonObject.put("addressId", response.getInt("addressId"));
                                        }
                                        // The numeric region id is swapped back to the state name,
                                        // so initialiseValues can show it in the state field
                                        // later.
                                        jsonObject.put("region",state.getText().toString());
                                        user.getUserAddressDTOs().add(jsonObject);
                                        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(AddressActivity.this,user);
                                        // RESULT_OK is what makes CheckoutActivity reload the
                                        // address instead of leaving checkout.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(AddressActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                return headers;
                            }
                        };
                // A 50 second timeout with zero retries, so Volley sends each save POST once.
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

    /**
     * Passing null to setError removes the message from each TextInputLayout.
     */
    private void setError(){
        //removing all errors
        firstLayout.setError(null);
        lastLayout.setError(null);
        mobLayout.setError(null);
        streetLayout.setError(null);
        cityLayout.setError(null);
        stateLayout.setError(null);
        zipLayout.setError(null);
    }
}
