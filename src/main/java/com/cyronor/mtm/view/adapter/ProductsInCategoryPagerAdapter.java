/*
 * Serves pages from two parallel lists filled by addFrag, so page i shows fragments[i] under
 * titles[i], in the order they were added.
 */
package com.cyronor.mtm.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page a fragment, titled with the title it was added under.
 */
public class ProductsInCategoryPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ProductsInCategoryPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Pages added after the adapter is set on a ViewPager show only once notifyDataSetChanged is
     * called.
     */
    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same instance on every call, never a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
