/*
 * Checks category navigation on the home screen of ECartHomeActivity: the top level, nested
 * subcategories, a leaf category's products, the drawer, and retrying after going offline. Back
 * must step up one category level at a time and finish the activity from the top level. Each test
 * starts from launchHome, which waits until the home fragment shows categories.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import com.cyronor.mtm.util.AppConstants;
import com.cyronor.mtm.view.activities.ECartHomeActivity;

import org.junit.Test;

import java.time.Duration;

public class HomeScreenTest extends ShopTestBase {

    /** The README's start command runs this: it prints what the home screen shows. */
    @Test
    public void startShowsTheTopLevelCategories() {
        ECartHomeActivity activity = launchHome();
        waitForCategories(activity, "Categories", "Clothing", "Electronics", "Books");
        // The title and names print as lists, for example [Categories] [Clothing, Electronics,
        // Books].
        System.out.println("Home screen: " + rows(activity, R.id.category_title) + " " + rows(activity, R.id.category_name));
    }

    @Test
    public void subcategoriesOpenAndBackGoesUpOneLevelAtATime() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Electronics");
        waitForCategories(activity, "Sub Categories", "Phones", "Audio");
        openCategory(activity, "Phones");
        waitForCategories(activity, "Sub Categories", "Smartphones", "Basic Phones");
        // Each press must go up exactly one level: first to Electronics' children, then to the top
        // level. A third press at the top finishes the activity.
        pressBack(activity);
        waitForCategories(activity, "Sub Categories", "Phones", "Audio");
        pressBack(activity);
        waitForCategories(activity, "Categories", "Clothing", "Electronics", "Books");
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leafCategoryListsItsProductsAndBackReturnsHome() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories", "The Long Road");
        // The static AppConstants.CURRENT_CATEGORY is set when a leaf category's products open,
        // and Books must leave it at 3.
        assertEquals(3, AppConstants.CURRENT_CATEGORY);
        pressBack(activity);
        waitForCategories(activity, "Categories", "Clothing", "Electronics", "Books");
    }

    @Test
    public void navigationIconOpensTheDrawer() {
        ECartHomeActivity activity = launchHome();
        Toolbar toolbar = toolbar(activity);
        // Finds the navigation icon by type rather than by id, clicking every ImageButton child of
        // the toolbar.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer opens as an animation. Ten passes, each idling the looper 100 ms and calling
        // computeScroll, advance it one second before the open state is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getmDrawerLayout().computeScroll();
        }
        assertTrue(activity.getmDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void offlineRetryLoadsTheSubcategoriesThatWereAskedFor() {
        ECartHomeActivity activity = launchHome();
        // Going offline before the tap makes the Clothing request fail. The activity then shows
        // the offline view and a snackbar.
        setOnline(false);
        openCategory(activity, "Clothing");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        View snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No Internet Connection.", ((android.widget.TextView) snackbar).getText().toString());
        setOnline(true);
        // After reconnecting, the snackbar action must retry Clothing's subcategories rather than
        // the top level. The offline view must hide once Men and Women arrive.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitForCategories(activity, "Sub Categories", "Men", "Women");
        assertEquals(View.GONE, activity.findViewById(R.id.offline).getVisibility());
    }
}
