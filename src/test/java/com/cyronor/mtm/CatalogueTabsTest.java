/*
 * Robolectric tests of ProductLoaderTask. It must build one tab and one ProductListFragment page
 * per category, in CenterRepository order. A page whose view is destroyed and rebuilt must still
 * list each of its products only once.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyronor.mtm.domain.api.ProductLoaderTask;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.adapter.ProductsInCategoryPagerAdapter;
import com.cyronor.mtm.view.fragment.ProductListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class CatalogueTabsTest extends ShopTestBase {

    private static int listed(Fragment page) {
        // -1 marks a page without a view, either not created yet or destroyed after the pager
        // moved away from it.
        return page.getView() == null ? -1 : ((RecyclerView) page.getView()
                .findViewById(R.id.product_list_recycler_view)).getAdapter().getItemCount();
    }

    /** Shows the tabs that ProductLoaderTask builds in a pager and tab row added to the activity. */
    private static ViewPager loadTabs(ECartHomeActivity activity, TabLayout tabs) {
        ViewPager pager = new ViewPager(activity);
        // The fragment manager finds a page's container by id among the activity's views, so the
        // pager needs a unique id and must be attached before pages are added.
        pager.setId(View.generateViewId());
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(tabs);
        // A fixed height of 400 pixels gives the pager room to lay out its pages.
        box.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(box);
        new ProductLoaderTask(null, activity, pager, tabs).execute();
        waitFor("the tabs", () -> tabs.getTabCount() == 3);
        return pager;
    }

    @Test
    public void loaderTaskBuildsOneTabPerMockCategory() {
        ECartHomeActivity activity = launchHome();
        TabLayout tabs = new TabLayout(activity);
        ViewPager pager = loadTabs(activity, tabs);
        // The tab order follows the order the categories were put in: Mobiles, Laptops, Audio.
        assertEquals("Mobiles Laptops Audio", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        Fragment first = ((ProductsInCategoryPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(ProductListFragment.class, first.getClass());
        waitFor("the first page's products", () -> listed(first) == 10);
    }

    @Test
    public void aRebuiltPageListsEachProductOnce() {
        ECartHomeActivity activity = launchHome();
        ViewPager pager = loadTabs(activity, new TabLayout(activity));
        ProductsInCategoryPagerAdapter adapter = (ProductsInCategoryPagerAdapter) pager.getAdapter();
        Fragment first = adapter.getItem(0);
        waitFor("the first page's products", () -> listed(first) == 10);
        pager.setCurrentItem(2, false);
        // With the default offscreen limit of one, showing page 2 destroys the view of page 0, and
        // the wait also checks that.
        waitFor("the third page", () -> listed(adapter.getItem(2)) == 10 && first.getView() == null);
        pager.setCurrentItem(0, false);
        waitFor("the first page reloaded", () -> first.getView() != null
                && first.getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        // Once the rebuilt page has finished loading it still lists 10, so reloading did not add
        // to its old list.
        assertEquals(10, listed(first));
    }
}
