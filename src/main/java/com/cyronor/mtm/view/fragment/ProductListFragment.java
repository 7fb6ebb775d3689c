/*
 * Shows the products of one category in a scrolling list and lets the user open a product's
 * details or add it to the cart, all through JSON POST requests queued on a shared Volley queue.
 * onCreateView reads the category key from the arguments, wires up the toolbar, back key and item
 * clicks, and then calls loadProducts, which refills productList, the list the adapter draws from.
 * showAddDialog reads a product from that list by position. For configurable products it first
 * builds size chips with parseSize. showQuantityDialog then passes the chosen quantity to
 * addToCart. The size chips and addToCart share curSize and size_id, so the last chip tapped
 * decides the size option that is sent.
 */
package com.cyronor.mtm.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.mtm.R;
import com.cyronor.mtm.domain.helper.Connectivity;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.util.Utils;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.adapter.ProductListAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment {
    /**
     * The adapter and the click handlers use this one list instance, so loadProducts clears and
     * refills it in place rather than replacing it, and positions always index into its current
     * contents.
     */
    private List<JSONObject> productList = new ArrayList<>();
    private ProductListAdapter adapter;
    private Toolbar mToolbar;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Set to true only by the no-arg constructor, and onCreateView forces it back to false
     * whenever an arguments bundle is present.
     */
    private boolean isShoppingList;
    /**
     * Sent as catId by loadProducts and passed on to ProductDetailsFragment when an item is
     * opened.
     */
    private int subcategoryKey;
    /**
     * The chip currently drawn as selected; a chip click resets this view's background before it
     * highlights the new one, so at most one chip looks selected.
     */
    private View curSize = null;
    /**
     * Tag of the selected size chip, read by addToCart as option_value; it is overwritten only
     * when a chip is pre-selected or tapped.
     */
    private String size_id = "";

    /**
     * Kept in a field so the Retry action can dismiss it and clear the reference before loading
     * again.
     */
    private Snackbar snackbar = null;

    /**
     * Shopping-list mode: subcategoryKey stays 0, and that is the catId sent when loading. A list
     * fragment that the system rebuilds through this constructor gets its key back from its
     * arguments.
     */
    public ProductListFragment() {
        super();
        this.isShoppingList = true;
    }

    /**
     * The key goes into both the field and the arguments bundle; onCreateView reads it back from
     * the bundle, which is what the system restores when it recreates the fragment.
     */
    public ProductListFragment(int subcategoryKey) {
        super();
        this.isShoppingList = false;
        this.subcategoryKey = subcategoryKey;
        Bundle arguments = new Bundle();
        arguments.putInt("subcategoryKey", subcategoryKey);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_product_list_fragment, container, false);
        // Any arguments bundle switches to category mode and overrides the constructor's flag;
        // getInt yields 0 if the key is missing.
        if (getArguments() != null) {
            isShoppingList = false;
            subcategoryKey = getArguments().getInt("subcategoryKey");
        }
        setHasOptionsMenu(true);

        if (isShoppingList) {
            View imageView = view.findViewById(R.id.slide_down);
            imageView.setVisibility(View.VISIBLE);

            // This fires on the first touch event it receives, without waiting for a release, and
            // returning false leaves that event unconsumed.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.switchContent(R.id.frag_container, "HomeFragment", (ECartHomeActivity) getContext(), Utils.AnimationType.SLIDE_DOWN);
                    return false;
                }
            });
        }

        RecyclerView list = view.findViewById(R.id.product_list_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
        // Tells RecyclerView that changes to the items do not change its own size, which lets it
        // skip a full relayout on updates.
        list.setHasFixedSize(true);

        // The adapter is given this fragment and the same productList reference, so
        // notifyDataSetChanged after a refill is enough to redraw.
        this.adapter = new ProductListAdapter(this, productList);
        list.setAdapter(adapter);

        adapter.SetOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position selects the product's JSONObject from productList; the detail
                // screen also receives subcategoryKey and two false flags.
                Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductDetailsFragment(productList.get(position), subcategoryKey,false,false),
                        (ECartHomeActivity) getContext(), null, Utils.AnimationType.SLIDE_LEFT);
            }
        });

        loadingIndicatorView = view.findViewById(R.id.loading_bar);
        mToolbar = view.findViewById(R.id.htab_toolbar);

        // The toolbar becomes the activity's support action bar, and the up indicator is then
        // replaced by the drawer icon, whose click opens the navigation drawer from the start
        // edge.
        if (mToolbar != null) {
            ((ECartHomeActivity) getActivity()).setSupportActionBar(mToolbar);
        }

        if (mToolbar != null) {
            ((ECartHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        }

        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ECartHomeActivity) getActivity()).getmDrawerLayout().openDrawer(Gravity.START);
            }
        });

        // The root view must be focusable and focused, or it never receives the key events handled
        // by the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back key returns to the home screen; all key events are consumed
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP triggers navigation, so one back press switches screens once
                // instead of on both key down and key up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Utils.switchFragmentWithAnimation(R.id.frag_container, ((ECartHomeActivity) getActivity()).homeFragment, (ECartHomeActivity) getContext(), "HomeFragment", Utils.AnimationType.SLIDE_UP);
                    }
                    return true;
                }
                return true;
            }
        });
        // A load starts every time the view is created; the response clears productList first, so
        // rows from an earlier view are not duplicated.
        loadProducts();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Refreshes the activity's cart count each time the options menu is built.
        super.onCreateOptionsMenu(menu, inflater);
        ((ECartHomeActivity) getActivity()).updateCartNumber();
    }

    /**
     * When online, shows a non-cancelable spinner, builds the body for either the configurable or
     * the simple endpoint, queues the POST and returns. When offline, or when an exception is
     * thrown before queuing, control falls through to the "No Internet Connection!" toast.
     */
    public void addToCart(final String sku, final int qty, final boolean configurable) {
        String url;
        if (Connectivity.isConnected(getContext())) {
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Adding To Cart...");
            dialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                if (configurable) {
                    // Configurable products send the selected size as an item option
                    jsonObject.put("customer_token", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getCustomerToken());
                    jsonObject.put("sku", sku);
                    jsonObject.put("qty", qty);
                    url = "https://shop.example/api/user/product_addcart.php";
                    JSONObject itemOption = new JSONObject();
                    // A one-element item_options array pairs this fixed option id with size_id,
                    // the value of the chip selected last.
                    itemOption.put("option_id", 139);
                    itemOption.put("option_value", size_id);
                    JSONArray items = new JSONArray();
                    items.put(itemOption);
                    jsonObject.put("item_options",items);
                } else {
                    // Simple products send the token under user_token instead of customer_token,
                    // and they add the stored quote_id.
                    jsonObject.put("user_token", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getCustomerToken());
                    jsonObject.put("sku", sku);
                    jsonObject.put("qty", qty);
                    jsonObject.put("quote_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getQuoteId());
                    url = "https://shop.example/api/user/product_addcart_simple.php";
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            // Status is compared as the string "1". On success the stored cart
                            // count grows by qty, for example from 3 to 5 when 2 items are added,
                            // and the badge is refreshed. Any other status shows the server's
                            // message.
                            if (response.getString("status").equals("1")) {
                                int totalCartItems = PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(getContext()) + qty;
                                PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(getContext(), totalCartItems);
                                ((ECartHomeActivity) getActivity()).updateCartNumber();

                            } else {
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors only close the spinner; the user sees no message.
                        dialog.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // A 50-second timeout with zero retries, so the backoff multiplier never applies.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the products of subcategoryKey and replaces productList with them, so a view built
     * again lists each product once. When offline it shows the activity's offline view and a Retry
     * snackbar instead.
     */
    private void loadProducts() {
        if (Connectivity.isConnected(getContext())) {
            final JSONObject jsonObject = new JSONObject();
            // Shows the spinner and hides the activity's offline view before the request starts;
            // both response paths hide the spinner again.
            loadingIndicatorView.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.offline).setVisibility(View.GONE);

            try {
                jsonObject.put("catId", subcategoryKey);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://shop.example/api/category_list/category_list_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The list is cleared only after categoryListData has been read, so a
                            // response without that key leaves the old rows in place. An element
                            // that is not an object is logged and skipped, and the rest are still
                            // added.
                            JSONArray jsonArray = response.getJSONArray("categoryListData");
                            productList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    productList.add(jsonArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether parsing succeeds or fails, so the spinner never stays
                            // visible after a response.
                            loadingIndicatorView.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingIndicatorView.setVisibility(View.GONE);
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is the offline path, and it also runs when building the request threw. The
        // indefinite snackbar's Retry calls loadProducts again, which checks connectivity again
        // and may show a new snackbar.
        getActivity().findViewById(R.id.offline).setVisibility(View.VISIBLE);
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                snackbar = null;
                loadProducts();
            }
        });
        snackbar.show();
    }

    /**
     * position must be a valid index into productList. A missing pro_name, pro_sku, normal_price,
     * pro_type or size_options throws JSONException to the caller before any dialog is shown. A
     * pro_type of "configurable" builds size chips first; any other type goes straight to the
     * quantity dialog with configurable set to false.
     */
    public void showAddDialog(final int position) throws JSONException {
        View view = getLayoutInflater().inflate(R.layout.add_cart_dialog, null);
        ((TextView) view.findViewById(R.id.name)).setText(productList.get(position).getString("pro_name"));
        ((TextView) view.findViewById(R.id.code)).setText(productList.get(position).getString("pro_sku"));
        ((TextView) view.findViewById(R.id.price)).setText(productList.get(position).getString("normal_price"));
        if (productList.get(position).getString("pro_type").equals("configurable")) {
            parseSize(view,productList.get(position).getJSONArray("size_options"),position);
        } else {
            showQuantityDialog(view,position,false);
        }
    }

    /**
     * The iteam_amount text holds the quantity and is parsed again on every tap, so it must always
     * hold an integer. Plus has no upper bound, minus stops at 0, and the add button does nothing
     * at 0. For example, 1 then minus gives 0, and the button is then ignored. With a positive
     * count the dialog closes and addToCart gets the product's sku.
     */
    private void showQuantityDialog(View view,int position,boolean configurable){
        final TextView qty = view.findViewById(R.id.iteam_amount);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = Integer.parseInt(qty.getText().toString());
                amount++;
                qty.setText(String.valueOf(amount));
            }
        });

        view.findViewById(R.id.remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount = Integer.parseInt(qty.getText().toString());
                if (amount > 0) {
                    amount--;
                    qty.setText(String.valueOf(amount));
                }
            }
        });

        view.findViewById(R.id.add_cart_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = Integer.parseInt(qty.getText().toString());
                if (quantity > 0) {
                    try {
                        // The dialog is dismissed before the sku lookup, so a missing pro_sku
                        // closes the dialog without adding anything.
                        dialog.dismiss();
                        addToCart(productList.get(position).getString("pro_sku"), quantity,configurable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Posts product_id and builds one chip per entry of the first array inside size_data, using
     * sizename as the label and sizeids as the tag, with the first entry pre-selected. The finally
     * block closes the spinner and opens the quantity dialog even if parsing failed, while a
     * request error only closes the spinner.
     */
    private void getSize(View view,String product_id,int position){
        if (Connectivity.isConnected(getContext())) {
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Please Wait...");
            dialog.show();

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product_id", product_id);
                System.out.println(jsonObject);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://shop.example/api/product_view/product_view_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            LinearLayout linearLayout = view.findViewById(R.id.size_view);
                            // size_data is an array whose first element is itself the array of
                            // size objects.
                            JSONArray size_array = response.getJSONObject("product_data").getJSONArray("size_data").getJSONArray(0);

                            for (int i = 0; i < size_array.length(); i++) {
                                View item_view = getLayoutInflater().inflate(R.layout.size_layout, null);
                                TextView size_text = item_view.findViewById(R.id.size_text);
                                size_text.setText(size_array.getJSONObject(i).getString("sizename"));
                                size_text.setTag(size_array.getJSONObject(i).getString("sizeids"));
                                if (i == 0) {
                                    size_text.setBackgroundResource(R.drawable.size_bg_selected);
                                    size_id =size_array.getJSONObject(i).getString("sizeids");
                                    curSize = size_text;
                                }
                                linearLayout.addView(item_view);
                                // The row is made visible only once a chip has been added, so an
                                // empty size array leaves it as the layout defines it.
                                linearLayout.setVisibility(View.VISIBLE);
                                size_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (curSize != null) {
                                            curSize.setBackgroundResource(R.drawable.size_bg);
                                        }
                                        v.setBackgroundResource(R.drawable.size_bg_selected);
                                        curSize = v;
                                        size_id = (String) v.getTag();

                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                            showQuantityDialog(view,position,true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(getContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds one chip per size_options entry whose in_stock is true, with label as the chip text and
     * value as its tag, then opens the quantity dialog in configurable mode. A missing field
     * anywhere throws before the dialog opens, so no dialog appears at all.
     */
    private void parseSize(View view,JSONArray size_array,int position){
        try {
            LinearLayout linearLayout = view.findViewById(R.id.size_view);

            for (int i = 0; i < size_array.length(); i++) {
                if (size_array.getJSONObject(i).getBoolean("in_stock")) {
                    View item_view = getLayoutInflater().inflate(R.layout.size_layout, null);
                    TextView size_text = item_view.findViewById(R.id.size_text);
                    size_text.setText(size_array.getJSONObject(i).getString("label"));
                    size_text.setTag(size_array.getJSONObject(i).getString("value"));
                    // The first in-stock chip added is pre-selected, so size_id belongs to this
                    // product even when its first size is out of stock.
                    if (linearLayout.getChildCount() == 0) {
                        size_text.setBackgroundResource(R.drawable.size_bg_selected);
                        size_id =size_array.getJSONObject(i).getString("value");
                        curSize = size_text;
                    }
                    linearLayout.addView(item_view);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Tapping a chip un-highlights the previous curSize, highlights the tapped
                    // chip, and copies its tag into size_id, which addToCart sends later.
                    size_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (curSize != null) {
                                curSize.setBackgroundResource(R.drawable.size_bg);
                            }
                            v.setBackgroundResource(R.drawable.size_bg_selected);
                            curSize = v;
                            size_id = (String) v.getTag();

                        }
                    });
                }
            }
            // Called after the loop so that the dialog's view already holds every chip and a
            // pre-selected size.
            showQuantityDialog(view,position,true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
