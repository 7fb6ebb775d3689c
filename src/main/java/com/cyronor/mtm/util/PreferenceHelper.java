/*
 * Saves and restores the current User as one JSON string, and the cart count as an int, in a
 * private SharedPreferences file. Every read builds fresh objects from storage, so a caller that
 * changes a returned User must write it back with setUserDetail before any other reader sees the
 * change.
 */
package com.cyronor.mtm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyronor.mtm.model.entities.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user and the cart count in SharedPreferences, so they last across screens and restarts.
 */
public class PreferenceHelper {
    private static final String PREFS = "mtm_prefs";
    private static final String KEY_USER = "user";
    private static final String KEY_CART_NUMBERS = "cart_numbers";
    private static PreferenceHelper instance;

    public static PreferenceHelper getPrefernceHelperInstace() {
        if (instance == null)
            instance = new PreferenceHelper();
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or an empty one (no ids, no address) when nothing is stored.
     */
    public User getUserDetail(Context context) {
        try {
            // A missing entry parses as "{}", so optString gives "" and optInt gives 0 for every
            // field.
            JSONObject json = new JSONObject(prefs(context).getString(KEY_USER, "{}"));
            User user = new User(json.optString("userid"), json.optString("userfname"),
                    json.optString("userlname"), json.optString("customerToken"), json.optInt("quoteId"));
            JSONArray addresses = json.optJSONArray("addresses");
            // The loop runs only when an "addresses" array is stored; a non-object element throws,
            // and the whole read then falls back to an empty user.
            for (int i = 0; addresses != null && i < addresses.length(); i++) {
                user.getUserAddressDTOs().add(addresses.getJSONObject(i));
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return new User("", "", "", "", 0);
        }
    }

    public void setUserDetail(Context context, User user) {
        try {
            JSONObject json = new JSONObject();
            json.put("userid", user.getUserid());
            json.put("userfname", user.getUserfname());
            json.put("userlname", user.getUserlname());
            json.put("customerToken", user.getCustomerToken());
            json.put("quoteId", user.getQuoteId());
            // The address list is wrapped as a JSON array of the same objects, kept in list order.
            json.put("addresses", new JSONArray(user.getUserAddressDTOs()));
            // apply updates the in-memory preferences at once and writes to disk later, so an
            // immediate read already sees the new value.
            prefs(context).edit().putString(KEY_USER, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCartNumbers(Context context) {
        return prefs(context).getInt(KEY_CART_NUMBERS, 0);
    }

    public void setCartNumbers(Context context, int cartNumbers) {
        prefs(context).edit().putInt(KEY_CART_NUMBERS, cartNumbers).apply();
    }
}
