/*
 * Loads a two-level category tree from the server with Volley POST requests and shows each level
 * in the given RecyclerView through CategoryListAdapter. execute fetches the top level and
 * loadSubCat fetches one category's children. Both feed postProcess, which installs the adapter
 * and a click handler that either descends with loadSubCat or opens a ProductListFragment for a
 * category with no children. The context must be an ECartHomeActivity, since every path casts it
 * to reach the progress bar, the offline view and the fragment container. When offline, both
 * loaders show the offline view and an indefinite snackbar whose Retry repeats the same call, and
 * the two share the snackbar field.
 */
package com.cyronor.mtm.domain.api;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.mtm.R;
import com.cyronor.mtm.domain.helper.Connectivity;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.domain.helper.NetworkConstants;
import com.cyronor.mtm.util.AppConstants;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.util.Utils;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.adapter.CategoryListAdapter;
import com.cyronor.mtm.view.fragment.HomeFragment;
import com.cyronor.mtm.view.fragment.ProductListFragment;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryLoaderTask {

    private static final int NUMBER_OF_COLUMNS = 2;

    /**
     * Hidden before each fetch, shown with the level's title once a list arrives, and given the id
     * of each category the user descends into.
     */
    private HomeFragment.TitleVisibility visibility;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Set only on the offline paths and cleared by their Retry action; a second offline call
     * overwrites it.
     */
    private Snackbar snackbar = null;

    public ProductCategoryLoaderTask(RecyclerView recyclerView, Context context, HomeFragment.TitleVisibility visibility) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.visibility = visibility;
    }

    /**
     * Fetches the top-level categories for the stored user's quote; the request is asynchronous,
     * so this returns before the list appears.
     */
    public void execute() {

        if (Connectivity.isConnected(context)) {

            // The progress bar may be null, hence this check before every visibility change.
            if (((ECartHomeActivity) context).getProgressBar() != null){
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.VISIBLE);
            }

            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.GONE);

            visibility.hide();

            JSONObject request = new JSONObject();
            try {
                // The body carries the quote id from the stored user detail; any exception while
                // building it lands in the outer catch, and then no request is queued.
                request.put("quote_id", PreferenceHelper.getPrefernceHelperInstace().getUserDetail(context).getQuoteId());
                JsonObjectRequest jsonObjectRequest =
                        new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_CATEGORY,
                        request,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            // The flag is set before the array is read, so if the
                                            // response lacks topmainmenu, getJSONArray throws, the
                                            // flag stays set and the previous list remains.
                                            visibility.setCat(false);
                                            postProcess(response.getJSONArray("topmainmenu"), "Categories");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Runs whether or not parsing succeeded, so every
                                            // response clears the bar.
                                            if (((ECartHomeActivity) context).getProgressBar() != null){
                                                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or server error only hides the progress bar; no
                                // message or retry is offered.
                                if (((ECartHomeActivity) context).getProgressBar() != null){
                                    ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                                }
                            }
                        });

                // 50000 ms timeout with zero retries, so the backoff multiplier is never applied
                // and a failed request reaches the error listener after one attempt.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                HttpRequestVolley.getInstance(context).addToRequestQueue(jsonObjectRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (((ECartHomeActivity) context).getProgressBar() != null){
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
            }
            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.VISIBLE);

            // LENGTH_INDEFINITE keeps it on screen until Retry dismisses it.
            snackbar = Snackbar
                    .make(((ECartHomeActivity) context).findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    snackbar = null;
                    // If still offline, execute builds and shows a fresh snackbar.
                    execute();
                }
            });

            snackbar.show();
        }

    }

    /**
     * Used by both levels: it replaces the adapter, shows the title and publishes the array as
     * ECartHomeActivity.category, so that static holds the last list displayed. A null
     * recyclerView skips all of this.
     */
    private void postProcess(final JSONArray category, String title) {
        if (recyclerView != null) {

            final CategoryListAdapter categoryListAdapter = new CategoryListAdapter(context, category, true);
            recyclerView.setAdapter(categoryListAdapter);

            visibility.show(title);

            ECartHomeActivity.category = category;

            categoryListAdapter.SetOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Example: an item with cat_id 7 and sub_cat_count 3 pushes 7 and loads
                        // its children; with sub_cat_count 0 it sets CURRENT_CATEGORY to 7 and
                        // slides in ProductListFragment(7). A missing key throws JSONException,
                        // which is only printed.
                        if (category.getJSONObject(position).getInt("sub_cat_count") > 0) {
                            visibility.push(category.getJSONObject(position).getInt("cat_id"));
                            loadSubCat(category.getJSONObject(position).getInt("cat_id"));
                        } else {
                            AppConstants.CURRENT_CATEGORY = category.getJSONObject(position).getInt("cat_id");
                            Utils.switchFragmentWithAnimation(R.id.frag_container,
                                    new ProductListFragment(category.getJSONObject(position).getInt("cat_id")),
                                    (ECartHomeActivity) context, null, Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as execute, except that the body is {"catId": catId} and the list comes from the
     * AllcatehoryData array.
     */
    public void loadSubCat(int catId) {

        if (Connectivity.isConnected(context)) {

            if (((ECartHomeActivity) context).getProgressBar() != null){
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.VISIBLE);
            }

            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.GONE);

            visibility.hide();

            JSONObject request = new JSONObject();
            try {
                request.put("catId", catId);
                JsonObjectRequest jsonObjectRequest =
                        new JsonObjectRequest(Request.Method.POST, NetworkConstants.URL_SUB_CATEGORY,
                        request,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            // Both flags are set before the array is read, so they
                                            // stay set even if parsing fails.
                                            visibility.setCat(true);
                                            visibility.setBack(true);
                                            postProcess(response.getJSONArray("AllcatehoryData"), "Sub Categories");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (((ECartHomeActivity) context).getProgressBar() != null){
                                                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (((ECartHomeActivity) context).getProgressBar() != null){
                                    ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
                                }
                            }
                        });

                // Same 50000 ms timeout and no-retry policy as execute.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                HttpRequestVolley.getInstance(context).addToRequestQueue(jsonObjectRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // The offline branch mirrors execute's, with a Retry tied to this catId.
            if (((ECartHomeActivity) context).getProgressBar() != null){
                ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
            }

            ((ECartHomeActivity) context).findViewById(R.id.offline).setVisibility(View.VISIBLE);

            snackbar = Snackbar
                    .make(((ECartHomeActivity) context).findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    snackbar = null;
                    // Retry reloads the children of catId, as execute's Retry reloads the top level.
                    loadSubCat(catId);
                }
            });

            snackbar.show();
        }

    }

}
