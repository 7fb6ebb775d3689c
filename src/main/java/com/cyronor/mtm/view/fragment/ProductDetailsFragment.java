/*
 * Shows one product's details and adds it to the cart. The product JSON comes from the constructor
 * or, after a rebuild, from the arguments. getDetails posts its id and hands the answer to
 * fillProductData, which fills the name, description, price and image carousel; for a configurable
 * product it also builds a row of in-stock size buttons. The add and remove buttons change qty and
 * switch between the size picker and the final view, and the cart button posts qty, plus size_id
 * for configurable items. qty, size_id and curSize are shared by these handlers, and
 * switchFragment chooses the screen to return to from the two origin flags.
 */
package com.cyronor.mtm.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.mtm.R;
import com.cyronor.mtm.domain.helper.Connectivity;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.util.ColorGenerator;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.util.Utils;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.customview.ClickableViewPager;
import com.cyronor.mtm.view.customview.TextDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every access to the host casts getActivity() to ECartHomeActivity, so any other host fails with
 * a ClassCastException as soon as the view is created.
 */
public class ProductDetailsFragment extends Fragment {

    //Toolbar
    private Toolbar mToolbar;

    /**
     * Both pagers are looked up and then hidden at the end of onCreateView; nothing here fills
     * them.
     */
    private ClickableViewPager similarProductsPager, topSellingPager;
    /**
     * quanitity shows qty as text, and itemSellPrice shows the server's normal_price string
     * unchanged.
     */
    private TextView itemSellPrice, quanitity, itemName, itemdescription;
    /**
     * Its page count comes from the length of the product_slider array, and each page is drawn
     * through the ImageListener set in fillProductData.
     */
    private CarouselView itemImage;
    private Button cartBtn;

    //Product details passed to this fragment
    private JSONObject product;

    private int productListNumber;
    /**
     * This is the count the user picks with the add and remove buttons and never goes below 0. It
     * is sent as "qty" in the cart request, and on success it is added to the stored cart count.
     */
    private int qty = 0;

    /**
     * This is the size view that is highlighted now, held so the next size tap can reset its
     * background before it highlights the new one.
     */
    private View curSize = null;
    /**
     * This holds the tag value of the chosen size and stays empty until a size is tapped. The add
     * button checks it to decide between the size picker and the final view.
     */
    private String size_id = "";
    /**
     * The Retry action dismisses it through this field; the field is null again once Retry has
     * run.
     */
    private Snackbar snackbar = null;
    private View rootView;
    /**
     * This is the letter tile built in fillProductData and used as both placeholder and error
     * image for every carousel page.
     */
    private TextDrawable drawable;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Both flags choose the destination in switchFragment. isFromCart also hides the quantity
     * controls.
     */
    private boolean isFromCart, isFromSearch;
    /**
     * It is passed to the new ProductListFragment when the user leaves a screen that was not
     * opened from the cart or from search.
     */
    private int subcategoryKey;

    /**
     * Used when the system rebuilds this fragment. The product and flags come back from the
     * arguments that the other constructor sets.
     */
    public ProductDetailsFragment() {
    }

    /**
     * Each value goes into a field and also into the arguments Bundle, and the product is stored
     * as its JSON text. A null product throws NullPointerException at product.toString().
     */
    public ProductDetailsFragment(JSONObject product, int subcategoryKey, boolean isFromCart,boolean isFromSearch) {
        this.subcategoryKey = subcategoryKey;
        this.product = product;
        this.isFromCart = isFromCart;
        this.isFromSearch = isFromSearch;
        Bundle arguments = new Bundle();
        arguments.putString("product", product.toString());
        arguments.putInt("subcategoryKey", subcategoryKey);
        arguments.putBoolean("isFromCart", isFromCart);
        arguments.putBoolean("isFromSearch", isFromSearch);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A null product means the empty constructor was used, so every value is read back from
        // the arguments. A JSONException while parsing is only logged; the flags and key are still
        // read.
        if (product == null) {
            try {
                product = new JSONObject(getArguments().getString("product"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            subcategoryKey = getArguments().getInt("subcategoryKey");
            isFromCart = getArguments().getBoolean("isFromCart");
            isFromSearch = getArguments().getBoolean("isFromSearch");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_product_detail , container, false);
        setHasOptionsMenu(true);
        //Intialize Toolbar
        mToolbar = rootView.findViewById(R.id.htab_toolbar);

        // The layout's toolbar becomes the host's action bar, which setDisplayHomeAsUpEnabled
        // below relies on.
        if (mToolbar != null) {
            ((ECartHomeActivity) getActivity()).setSupportActionBar(mToolbar);
        }
        if (mToolbar != null) {
            ((ECartHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
        mToolbar.setTitleTextColor(Color.WHITE);
        // The navigation icon opens the host's drawer from the start edge instead of going up.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ECartHomeActivity) getActivity()).getmDrawerLayout().openDrawer(Gravity.START);

            }
        });

        ((ECartHomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize pagers and views
        similarProductsPager = rootView.findViewById(R.id.similar_products_pager);
        topSellingPager = rootView.findViewById(R.id.top_selleing_pager);

        itemSellPrice = rootView.findViewById(R.id.category_discount);
        quanitity = rootView.findViewById(R.id.iteam_amount);
        // Coming from the cart hides add, remove and the count, so the quantity cannot be set
        // here. With qty left at 0, the final view and cart button are never shown by the add
        // button.
        if(isFromCart){
            rootView.findViewById(R.id.remove_item).setVisibility(View.GONE);
            quanitity.setVisibility(View.GONE);
            rootView.findViewById(R.id.add_item).setVisibility(View.GONE);
        }

        itemName = rootView.findViewById(R.id.product_name);
        itemdescription = rootView.findViewById(R.id.product_description);
        itemImage = rootView.findViewById(R.id.product_image);
        cartBtn = rootView.findViewById(R.id.cart_btn);

        //Fill UI with data

        getDetails();

        // Each press adds one to qty. A configurable product with no size yet shows the size
        // picker; any other case shows the final view. For example, the first press on a
        // configurable item takes qty from 0 to 1 and opens the picker, and a press after a size
        // is chosen opens the final view. A missing pro_type is only logged, after qty has already
        // changed.
        rootView.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qty++;
                quanitity.setText(String.valueOf(qty));
                try {
                    if (product.getString("pro_type").equals("configurable") && size_id.equals("")) {
                        rootView.findViewById(R.id.size_view).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // qty is clamped at 0. When it reaches 0, the final view is hidden, and for configurable
        // products the size picker is hidden too. For example, 1 becomes 0 and hides both, and 0
        // stays 0.
        rootView.findViewById(R.id.remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qty = qty == 0 ? 0 : qty - 1;
                quanitity.setText(String.valueOf(qty));
                try {
                    if (qty == 0) {
                        if (product.getString("pro_type").equals("configurable"))
                            rootView.findViewById(R.id.size_view).setVisibility(View.GONE);
                        rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the device is offline, or building the request throws, control falls
                // through to the "No Internet Connection!" toast, because only a queued request
                // returns early.
                if (Connectivity.isConnected(getContext())) {
                    // Quantity controls stay hidden and the loading bar shows while the request is
                    // pending. Success leaves this screen; a rejected status or a failed request
                    // restores them.
                    rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                    rootView.findViewById(R.id.qty_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                    JSONObject data = new JSONObject();
                    try {
                        String url = "";
                        // Configurable products send customer_token, sku, qty and a one-element
                        // item_options array whose option_value is size_id. Simple products send
                        // user_token, sku, qty and quote_id. The two types post to different
                        // endpoints.
                        if (product.getString("pro_type").equals("configurable")) {
                            data.put("customer_token", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getCustomerToken());
                            data.put("sku", product.getString("pro_sku"));
                            data.put("qty", qty);
                            JSONObject options = new JSONObject();
                            options.put("option_id", 139);
                            options.put("option_value", size_id);
                            JSONArray array = new JSONArray();
                            array.put(options);
                            data.put("item_options",array);
                            url="https://www.shop.example/api/user/product_addcart.php";
                        } else{
                            data.put("user_token", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getCustomerToken());
                            data.put("sku", product.getString("pro_sku"));
                            data.put("qty", qty);
                            data.put("quote_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(getContext()).getQuoteId());
                            url="https://www.shop.example/api/user/product_addcart_simple.php";
                        }

                        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only status "1" counts as success. The stored cart count
                                    // grows by qty (stored 3 plus qty 2 gives 5), the host badge
                                    // is refreshed, and the screen is left through switchFragment.
                                    if (response.getString("status").equals("1")) {
                                        int numberCart = PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(getContext()) + qty;
                                        PreferenceHelper.getPrefernceHelperInstace().setCartNumbers(getContext(), numberCart);
                                        ((ECartHomeActivity) getActivity()).updateCartNumber();
                                        rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                        switchFragment();
                                    } else {
                                        rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.qty_layout).setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                        Toast.makeText(getContext(),response.getString("message"),Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.qty_layout).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                                Toast.makeText(rootView.getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            // The JSON Content-Type header is set explicitly on the request.
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("Content-Type", "application/json; charset=utf-8");
                                return headers;
                            }
                        };
                        // The timeout is 50000 ms and retries are 0, so a POST that times out is
                        // not sent again by Volley.
                        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                                50000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // The request goes to the shared HttpRequestVolley queue, and the return
                        // skips the offline toast below.
                        HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getContext(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
            }
        });

        // This goes from the final view back to the size picker so the user can choose a different
        // size. It is only made visible once a size has been picked.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.final_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.size_view).setVisibility(View.VISIBLE);
            }
        });

        // The root must be focusable and hold focus for the key listener below to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key calls switchFragment. Returning true for every
                // event means the root view consumes all key events that reach it.
                if (event.getAction() == KeyEvent.ACTION_UP ) {
                    if(keyCode == KeyEvent.KEYCODE_BACK ){
                        switchFragment();
                    }
                }
                return true;
            }
        });
        // Both pagers are hidden.
        similarProductsPager.setVisibility(View.GONE);
        topSellingPager.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * setHasOptionsMenu(true) in onCreateView makes this run, so the cart badge is refreshed each
     * time the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((ECartHomeActivity) getActivity()).updateCartNumber();
    }


    /**
     * This posts the product id as "pId" and fills the views from categoryListData. Offline, or
     * when building the request throws, it shows the host's offline view and a Retry snackbar
     * instead.
     */
    private void getDetails() {
        // Kept for the answer, which may come after the user has left this screen.
        final ECartHomeActivity activity = (ECartHomeActivity) getActivity();
        if (Connectivity.isConnected(getContext())) {
            // The host's progress bar may be null, so it is checked before every use here and in
            // the callbacks.
            if (activity.getProgressBar() != null) {
                activity.getProgressBar().setVisibility(View.VISIBLE);
            }
            activity.findViewById(R.id.offline).setVisibility(View.GONE);

            JSONObject params = new JSONObject();
            try {
                params.put("pId", product.getString("pro_id"));
                System.out.println(params);
                JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://www.shop.example/api/product_view/product_view_api.php", params
                        , new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                                // fillProductData runs first. If it throws, the size list is
                                // skipped, but finally still hides the progress bar.
                                fillProductData(response.getJSONObject("categoryListData"));
                                // Size buttons are built only for configurable products, and only
                                // for entries whose in_stock is true. Each button shows "label"
                                // and carries "value" as its tag. For example, two entries with
                                // the second out of stock yield one button.
                                if (product.getString("pro_type").equals("configurable")) {
                                    LinearLayout sizeView = rootView.findViewById(R.id.size_view);
                                    final JSONArray array = response.getJSONObject("categoryListData").getJSONArray("size");
                                    for (int i = 0; i < array.length(); i++) {
                                        if (array.getJSONObject(i).getBoolean("in_stock")) {
                                            // The view is inflated with no parent and then added
                                            // to size_view, so the buttons stack in that layout's
                                            // order.
                                            View v = getLayoutInflater().inflate(R.layout.size_layout, null);
                                            TextView txt = v.findViewById(R.id.size_text);
                                            txt.setText(array.getJSONObject(i).getString("label"));
                                            txt.setTag(array.getJSONObject(i).getString("value"));
                                            sizeView.addView(v);
                                            txt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The previous choice is reset to the plain
                                                    // background before the new one is marked. size_id
                                                    // is then taken from the tag, and the picker is
                                                    // swapped for the final view, the back button and a
                                                    // "Size : " label.
                                                    if (curSize != null)
                                                        curSize.setBackgroundResource(R.drawable.size_bg);
                                                    curSize = view;
                                                    curSize.setBackgroundResource(R.drawable.size_bg_selected);
                                                    size_id = (String) curSize.getTag();
                                                    rootView.findViewById(R.id.size_view).setVisibility(View.GONE);
                                                    rootView.findViewById(R.id.final_view).setVisibility(View.VISIBLE);
                                                    rootView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                                                    rootView.findViewById(R.id.size).setVisibility(View.VISIBLE);
                                                    ((TextView) rootView.findViewById(R.id.size)).setText("Size : "+((TextView) curSize).getText().toString());
                                                }
                                            });
                                        }
                                    }
                                }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (activity.getProgressBar() != null) {
                                activity.getProgressBar().setVisibility(View.GONE);
                            }
                        }
                    }


                }, new Response.ErrorListener() {

                    // A failed request hides the progress bar and shows a toast on the activity
                    // kept above; the offline view is not shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (activity.getProgressBar() != null) {
                            activity.getProgressBar().setVisibility(View.GONE);
                        }
                        Toast.makeText(activity, "Error! Please try again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(postRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is reached when the device is offline or when building the request threw.
        activity.findViewById(R.id.offline).setVisibility(View.VISIBLE);
        // Snackbar to inform user about no internet
        snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                "No Internet Connection."
                , Snackbar.LENGTH_INDEFINITE);
        // Retry dismisses this snackbar and calls getDetails again, which makes a new snackbar if
        // it fails again.
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                snackbar = null;
                getDetails();
            }
        });
        snackbar.show();
    }

    /**
     * A cart origin returns to the shopping list and a search origin returns to the search screen,
     * both by tag and sliding up. Otherwise a new ProductListFragment for subcategoryKey slides in
     * from the right. isFromCart is checked first when both flags are set.
     */
    private void switchFragment() {
        if(isFromCart){
            Utils.switchContent(R.id.frag_container, "SHoppingListFragment", (ECartHomeActivity) getActivity(), Utils.AnimationType.SLIDE_UP);
        } else if(isFromSearch){
            Utils.switchContent(R.id.frag_container, "SearchFragment", (ECartHomeActivity) getActivity(), Utils.AnimationType.SLIDE_UP);
        } else {
            Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductListFragment(subcategoryKey), (ECartHomeActivity) getActivity(), null, Utils.AnimationType.SLIDE_RIGHT);
        }
    }

    /**
     * The name comes from the product passed in, not the response. The description is
     * meta_description, a newline, then short_description, and the price is normal_price shown as
     * is. A missing key throws JSONException to the caller.
     */
    public void fillProductData(JSONObject response) throws JSONException {
        itemName.setText(product.getString("pro_name"));
        String description = response.getString("meta_description") + "\n" + response.getString("short_description");
        itemdescription.setText(description);
        itemSellPrice.setText(response.getString("normal_price"));
        // This builds a rounded-rectangle tile with a border of 4 and a corner radius of 10.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .withBorder(4)
                .endConfig()
                .roundRect(10);
        // The tile shows the name's first character and takes its colour from mColorGenerator with
        // the full name. An empty name throws StringIndexOutOfBoundsException here.
        drawable = mDrawableBuilder.build(String.valueOf(product.getString("pro_name").charAt(0)), mColorGenerator.getColor(product.getString("pro_name")));
        // The listener captures this array and reads the "url" at each page's position when the
        // carousel asks for it.
        final JSONArray array = response.getJSONObject("product_experience").getJSONArray("product_slider");
        itemImage.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(final int position, final ImageView imageView) {
                try {
                    // try the cache first, fall back to the network on failure
                    Picasso.get()
                            .load(array.getJSONObject(position).getString("url")).placeholder(drawable).error(drawable)
                            .fit()
                            .centerCrop()
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(imageView, new Callback() {
                        // Nothing more is needed when the cached image loads.
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {
                            // The second load has no network policy, so it may fetch from the
                            // network, and the tile is still shown if it fails too.
                            try {
                                Picasso.get()
                                        .load(array.getJSONObject(position).getString("url")).placeholder(drawable).error(drawable)
                                        .fit()
                                        .centerCrop().into(imageView);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // number of images in carousel
        itemImage.setPageCount(array.length());
    }
}
