/*
 * Holds one customer's ids, names, token, quote id and saved addresses in memory; only the quote
 * id and the address list can change after construction.
 */
package com.cyronor.mtm.model.entities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer as PreferenceHelper stores it. Addresses are kept as the JSON objects that
 * AddressActivity saved.
 */
public class User {
    private String userid;
    private String userfname;
    private String userlname;
    private String customerToken;
    private int quoteId;
    /**
     * Starts empty and is returned live by getUserAddressDTOs, so callers add or edit addresses in
     * place; the changes are stored only once the user is passed to
     * PreferenceHelper.setUserDetail.
     */
    private List<JSONObject> userAddressDTOs = new ArrayList<>();

    public User(String userid, String userfname, String userlname, String customerToken, int quoteId) {
        this.userid = userid;
        this.userfname = userfname;
        this.userlname = userlname;
        this.customerToken = customerToken;
        this.quoteId = quoteId;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserfname() {
        return userfname;
    }

    public String getUserlname() {
        return userlname;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(int quoteId) {
        this.quoteId = quoteId;
    }

    public List<JSONObject> getUserAddressDTOs() {
        return userAddressDTOs;
    }
}
