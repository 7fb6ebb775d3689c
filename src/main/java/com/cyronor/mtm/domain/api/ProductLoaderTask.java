/*
 * Runs a simulated product load on a background thread and then builds a tabbed pager of product
 * lists. onPreExecute shows the activity's progress bar, and doInBackground waits three seconds
 * and calls FakeWebServer's getAllElectronics. onPostExecute hides the bar and builds one tab per
 * key in CenterRepository's products-in-category map. The context must be an ECartHomeActivity,
 * since each UI step casts it.
 */
package com.cyronor.mtm.domain.api;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyronor.mtm.domain.mock.FakeWebServer;
import com.cyronor.mtm.model.CenterRepository;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.adapter.ProductsInCategoryPagerAdapter;
import com.cyronor.mtm.view.fragment.ProductListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.Set;

public class ProductLoaderTask extends AsyncTask<String, Void, Void> {

    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private TabLayout tabs;
    private Context context;

    public ProductLoaderTask(RecyclerView recyclerView, Context context, ViewPager viewPager, TabLayout tabs) {
        this.viewPager = viewPager;
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (((ECartHomeActivity) context).getProgressBar() != null){
            ((ECartHomeActivity) context).getProgressBar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (((ECartHomeActivity) context).getProgressBar() != null){
            ((ECartHomeActivity) context).getProgressBar().setVisibility(View.GONE);
        }

        setUpUi();
    }

    @Override
    protected Void doInBackground(String... id) {
        try {
            // 3 * 1000 ms is three seconds; an interrupt is printed and loading carries on.
            Thread.sleep(3 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        FakeWebServer.getFakeWebServer().getAllElectronics();

        return null;
    }

    private void setUpUi() {
        setupViewPager();
    }


    private void setupViewPager() {
        // The adapter uses the activity's support fragment manager to host the page fragments.
        ProductsInCategoryPagerAdapter adapter = new ProductsInCategoryPagerAdapter(((ECartHomeActivity) context).getSupportFragmentManager());

        Set<String> keySet = CenterRepository.getCenterRepository()
                .getMapOfProductsInCategory().keySet();


        // inflate the products in category fragment
        for (String title : keySet) {
            // Every tab gets ProductListFragment(0) and the key as its title, in the key set's
            // iteration order; an empty map yields a pager with no tabs.
            adapter.addFrag(new ProductListFragment(0), title);
        }
        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs are built from the adapter's page titles.
        tabs.setupWithViewPager(viewPager);
    }
}
