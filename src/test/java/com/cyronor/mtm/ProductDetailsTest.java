/*
 * Tests ProductDetailsFragment as shown in ECartHomeActivity's fragment container: the product
 * data it shows, its quantity controls, adding to the cart with and without a size, and the ways
 * of leaving it. openDetails taps a product row and waits until the details fragment is current
 * and shows that product's name, because the details arrive from the backend after the fragment
 * appears. The view and text helpers search whichever fragment is current at the call, so they
 * follow the screen as it changes. Tests that stop the backend or pause the request queue restart
 * it, because the rest of the class still needs it.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.util.Utils;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.fragment.ProductDetailsFragment;
import com.cyronor.mtm.view.fragment.ProductListFragment;
import com.synnapps.carouselview.CarouselView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailsTest extends ShopTestBase {

    private static View view(ECartHomeActivity activity, int id) {
        return current(activity).getView().findViewById(id);
    }

    private static String text(ECartHomeActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * A clickId of 0 taps the whole row. Checking the name in the wait keeps an earlier product's
     * details from passing as this one.
     */
    private static void openDetails(ECartHomeActivity activity, String product) {
        clickRow(activity, R.id.item_name, product, 0);
        waitFor("the details of " + product, () -> current(activity) instanceof ProductDetailsFragment
                && text(activity, R.id.product_name).equals(product));
    }

    @Test
    public void detailsShowTheProductAndAddToCartReturnsToTheList() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        openDetails(activity, "Kitchen Stories");
        assertEquals("Paperback\nRecipes from home kitchens", text(activity, R.id.product_description));
        assertEquals("349.00", text(activity, R.id.category_discount));
        CarouselView carousel = (CarouselView) view(activity, R.id.product_image);
        assertEquals(1, carousel.getAdapter().getCount());
        // The carousel builds its page and Picasso loads the image asynchronously, so the test
        // waits until the single child has a drawable.
        waitFor("the carousel page", () -> carousel.getChildCount() == 1
                && ((ImageView) carousel.getChildAt(0)).getDrawable() != null);

        // One remove brings the quantity to 0. The add that follows must reveal final_view, which
        // holds the cart button, and adding then returns to the list with one item in the cart.
        view(activity, R.id.remove_item).performClick();
        assertEquals("0", text(activity, R.id.iteam_amount));
        view(activity, R.id.add_item).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.final_view).getVisibility());
        view(activity, R.id.cart_btn).performClick();
        waitForProducts(activity, "Kitchen Stories", "The Long Road");
        assertEquals(1, cartNumbers());
    }

    @Test
    public void failedAddToCartGivesTheControlsBack() throws Exception {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        openDetails(activity, "Kitchen Stories");
        view(activity, R.id.add_item).performClick();
        // The backend stops after the quantity is set, so only the add-to-cart request fails. It
        // restarts in finally, before the asserts, so a failed assert cannot leave it down for
        // later tests.
        stopBackend();
        try {
            view(activity, R.id.cart_btn).performClick();
            waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        } finally {
            startBackend();
        }
        assertEquals("Error! Please try again", ShadowToast.getTextOfLatestToast());
        // After the error, final_view and the quantity row must be visible again and the loading
        // bar hidden, so another add can be tried.
        for (int id : new int[]{R.id.final_view, R.id.qty_layout}) {
            assertEquals(View.VISIBLE, view(activity, id).getVisibility());
        }
        assertEquals(View.GONE, view(activity, R.id.loading_bar).getVisibility());
        assertEquals(0, cartNumbers());
    }

    @Test
    public void configurableProductTakesAnInStockSizeBeforeAdding() {
        ECartHomeActivity activity = launchHome();
        // The shopping list opened from the toolbar's cart item holds Oxford Shirt, which has
        // sizes.
        openCart(activity);
        waitForProducts(activity, "Oxford Shirt");
        openDetails(activity, "Oxford Shirt");
        LinearLayout sizes = (LinearLayout) view(activity, R.id.size_view);
        // Size chips arrive after the details, so the test waits for both. The second chip is M.
        waitFor("the sizes", () -> sizes.getChildCount() == 2);
        assertEquals("M", ((TextView) sizes.getChildAt(1)).getText().toString());

        // Adding before a size is chosen keeps the size row showing and final_view hidden.
        view(activity, R.id.add_item).performClick();
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertEquals(View.GONE, view(activity, R.id.final_view).getVisibility());
        sizes.getChildAt(1).performClick();
        assertEquals("Size : M", text(activity, R.id.size));
        // The back control returns to the size row and hides final_view again, so a size must be
        // chosen a second time before the cart button is tapped.
        view(activity, R.id.back).performClick();
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertEquals(View.GONE, view(activity, R.id.final_view).getVisibility());
        sizes.getChildAt(1).performClick();
        view(activity, R.id.cart_btn).performClick();
        waitForProducts(activity, "Oxford Shirt");
        assertEquals(1, cartNumbers());
    }

    @Test
    public void backKeyReturnsToTheProductList() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        openDetails(activity, "The Long Road");
        pressBack(activity);
        waitForProducts(activity, "Kitchen Stories", "The Long Road");
        assertTrue(current(activity).getView().findViewById(R.id.slide_down).getVisibility() == View.GONE);
    }

    @Test
    public void backBeforeTheDetailsArriveLeavesTheListWorking() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        // With Volley's queue stopped, the details request stays unsent while back is pressed.
        // Restarting the queue then lets that answer arrive after the list is shown again; the
        // list must still work and the activity's progress bar must clear.
        RequestQueue queue = HttpRequestVolley.getInstance(activity).getRequestQueue();
        queue.stop();
        clickRow(activity, R.id.item_name, "Kitchen Stories", 0);
        pressBack(activity);
        queue.start();
        waitForProducts(activity, "Kitchen Stories", "The Long Road");
        waitFor("the progress bar to go", () -> activity.getProgressBar().getVisibility() == View.GONE);
    }

    @Test
    public void turningTheScreenOnTheDetailsRebuildsTheActivity() {
        // Built by hand instead of through launchHome so the test keeps the controller, whose
        // recreate() destroys and rebuilds the activity as a rotation does.
        ActivityController<ECartHomeActivity> controller = Robolectric.buildActivity(ECartHomeActivity.class).setup();
        ECartHomeActivity activity = controller.get();
        waitForCategories(activity, "Categories", "Clothing", "Electronics", "Books");
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        openDetails(activity, "Kitchen Stories");
        controller.recreate();
        // The rebuilt activity must come up on the top-level categories.
        waitForCategories(controller.get(), "Categories", "Clothing", "Electronics", "Books");
    }

    @Test
    public void detailsFromTheCartHideQuantityAndReturnToTheShoppingList() throws Exception {
        ECartHomeActivity activity = launchHome();
        // A product JSON with only id, name, sku and type is enough here. The price 349.00 that
        // then shows comes from the fragment's own loading.
        JSONObject product = new JSONObject("{\"pro_id\":\"301\",\"pro_name\":\"Kitchen Stories\","
                + "\"pro_sku\":\"BK-COOK-01\",\"pro_type\":\"simple\"}");
        // Opens the details directly with these constructor flags instead of through a list row.
        // With them the quantity controls are hidden, and back leads to the shopping list with its
        // slide_down handle visible.
        Utils.switchFragmentWithAnimation(R.id.frag_container, new ProductDetailsFragment(product, 0, true, false),
                activity, null, Utils.AnimationType.SLIDE_LEFT);
        waitFor("the details", () -> current(activity) instanceof ProductDetailsFragment
                && text(activity, R.id.category_discount).equals("349.00"));
        for (int id : new int[]{R.id.remove_item, R.id.iteam_amount, R.id.add_item}) {
            assertEquals(View.GONE, view(activity, id).getVisibility());
        }
        pressBack(activity);
        waitForProducts(activity, "Oxford Shirt");
        assertEquals(View.VISIBLE, view(activity, R.id.slide_down).getVisibility());
        assertTrue(current(activity) instanceof ProductListFragment);
    }
}
