/*
 * Covers the quick-add dialog that a product row's add button opens, and the shopping list reached
 * from the toolbar's cart item. openAddDialog taps the add button inside the named row and takes
 * the latest AlertDialog, which relies on clickRow's idle having shown the dialog. sizes reads the
 * size chips in the dialog's size_view. The tests check the dialog's fields, the quantity floor,
 * which size is preselected, a rejected add, and the cart count kept by PreferenceHelper.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.view.activities.ECartHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ProductListTest extends ShopTestBase {

    private static AlertDialog openAddDialog(ECartHomeActivity activity, String product) {
        clickRow(activity, R.id.item_name, product, R.id.add_button);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the chip labels left to right. An empty list means the dialog shows no size chips.
     */
    private static List<String> sizes(AlertDialog dialog) {
        LinearLayout sizeView = dialog.findViewById(R.id.size_view);
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < sizeView.getChildCount(); i++) {
            sizes.add(((TextView) sizeView.getChildAt(i)).getText().toString());
        }
        return sizes;
    }

    @Test
    public void quickAddStoresTheItemAndRaisesTheCartCount() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories", "The Long Road");
        AlertDialog dialog = openAddDialog(activity, "Kitchen Stories");
        assertEquals("Kitchen Stories BK-COOK-01 349.00",
                text(dialog, R.id.name) + " " + text(dialog, R.id.code) + " " + text(dialog, R.id.price));
        // One add tap raises the dialog's quantity by one, and adding then leaves 2 in the cart.
        // The dialog closes, and the toolbar's first item shows the new count.
        dialog.findViewById(R.id.add_item).performClick();
        dialog.findViewById(R.id.add_cart_btn).performClick();
        waitFor("the cart count", () -> cartNumbers() == 2);
        assertTrue(!dialog.isShowing());
        assertEquals("Cart (2)", toolbar(activity).getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void quantityNeverGoesBelowZeroAndZeroAddsNothing() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Books");
        waitForProducts(activity, "Kitchen Stories");
        AlertDialog dialog = openAddDialog(activity, "Kitchen Stories");
        // Two removes still show 0, so the quantity stops at zero. The looper is only idled, not
        // waited on, because success here is that nothing happens: the dialog stays open and the
        // cart stays empty.
        dialog.findViewById(R.id.remove_item).performClick();
        dialog.findViewById(R.id.remove_item).performClick();
        assertEquals("0", text(dialog, R.id.iteam_amount));
        dialog.findViewById(R.id.add_cart_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(0, cartNumbers());
    }

    @Test
    public void configurableProductPreselectsItsOwnFirstInStockSize() {
        ECartHomeActivity activity = launchHome();
        openCart(activity);
        waitForProducts(activity, "Oxford Shirt", "Leather Belt", "Wool Sweater", "Summer Dress");
        AlertDialog shirt = openAddDialog(activity, "Oxford Shirt");
        // Both products offer S and M chips, yet the preselection is made per product. For the
        // dress the first chip, S, carries the selected background.
        assertEquals(List.of("S", "M"), sizes(shirt));
        shirt.dismiss();
        AlertDialog dress = openAddDialog(activity, "Summer Dress");
        assertEquals(List.of("S", "M"), sizes(dress));
        LinearLayout chips = dress.findViewById(R.id.size_view);
        assertEquals(R.drawable.size_bg_selected, shadowOf(chips.getChildAt(0).getBackground()).getCreatedFromResId());
        dress.findViewById(R.id.add_cart_btn).performClick();
        // Waiting for either outcome, a count of 1 or a toast, means a rejection shows up as its
        // message in the next assert instead of as a timeout.
        waitFor("the dress in the cart", () -> cartNumbers() == 1 || ShadowToast.getLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedAddShowsTheStandInsMessage() {
        ECartHomeActivity activity = launchHome();
        openCategory(activity, "Clothing");
        waitForCategories(activity, "Sub Categories", "Men", "Women");
        openCategory(activity, "Men");
        waitForProducts(activity, "Oxford Shirt", "Leather Belt", "Wool Sweater");
        AlertDialog sweater = openAddDialog(activity, "Wool Sweater");
        // The sweater shows no size chips, and adding it must end in a toast with the cart still
        // empty.
        assertEquals(List.of(), sizes(sweater));
        sweater.findViewById(R.id.add_cart_btn).performClick();
        waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Please choose a size that is in stock", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cartNumbers());
    }

    @Test
    public void cartItemOpensTheShoppingListAndSlideDownReturnsHome() {
        ECartHomeActivity activity = launchHome();
        openCart(activity);
        waitForProducts(activity, "Oxford Shirt");
        View slideDown = current(activity).getView().findViewById(R.id.slide_down);
        assertEquals(View.VISIBLE, slideDown.getVisibility());
        RecyclerView list = current(activity).getView().findViewById(R.id.product_list_recycler_view);
        // The shopping list holds ten rows, with Oxford Shirt first.
        assertEquals(10, list.getAdapter().getItemCount());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) on the slide_down handle must be enough to return to the
        // top-level categories.
        slideDown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitForCategories(activity, "Categories", "Clothing", "Electronics", "Books");
    }
}
