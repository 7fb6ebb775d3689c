/*
 * Drives CheckoutActivity end to end. prepareCheckout fills the cart through the home screen's
 * product list and saves an address, then startCheckout launches checkout with a JSON totals
 * extra. Each test taps the payment and order controls and checks the toast, the cart count kept
 * by PreferenceHelper, and where the activity goes next. The paid or unpaid answer set through
 * Checkout.answerPaid is static, so tests that set it rely on the @After reset. The test that cuts
 * the backend mid-order restarts it in a finally block, because every later test in the class uses
 * the same backend.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyronor.mtm.domain.helper.HttpRequestVolley;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.view.activities.AddressActivity;
import com.cyronor.mtm.view.activities.CheckoutActivity;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutActivityTest extends ShopTestBase {

    /**
     * Runs after every test so a paid answer set by one test cannot carry into the next, where the
     * unpaid online test would then place an order.
     */
    @After
    public void unpaid() {
        Checkout.answerPaid(false);
    }

    /**
     * Only grandTotal changes between tests. The other totals are fixed, which is why the display
     * check expects 698.00, 5%, 50.00 and 0.00.
     */
    private static CheckoutActivity startCheckout(String grandTotal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra("data",
                "{\"grandTotal\":\"" + grandTotal + "\",\"subTotal\":\"698.00\",\"taxRate\":\"5%\",\"taxAmount\":\"50.00\",\"discountAmount\":\"0.00\"}");
        // setup() takes the activity through create, start and resume, so its views, and any
        // request for an address, exist by the time it returns.
        return Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
    }

    /** Puts a book in the cart from its product list and saves an address, as a user does. */
    private static CheckoutActivity prepareCheckout(String grandTotal) {
        // Order matters here. The cart must hold exactly one item, and the address must be saved
        // before startCheckout, because checkout with no address sends the user to AddressActivity
        // instead.
        ECartHomeActivity home = launchHome();
        openCategory(home, "Books");
        waitForProducts(home, "Kitchen Stories");
        clickRow(home, R.id.item_name, "Kitchen Stories", R.id.add_button);
        // The row's add button opens a quantity dialog, and its add-to-cart button sends the item.
        // The count rises only after the answer arrives, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_cart_btn).performClick();
        waitFor("the cart count", () -> cartNumbers() == 1);
        saveAddress();
        return startCheckout(grandTotal);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cash test and the paid online test must end the same way: a success toast, an empty
     * cart, a non-zero quote id in the saved user detail, ECartHomeActivity started next, and
     * checkout finishing.
     */
    private static void assertOrderPlaced(CheckoutActivity checkout) {
        waitFor("the order", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Your Order has placed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cartNumbers());
        assertNotEquals(0, PreferenceHelper.getPrefernceHelperInstace().getUserDetail(checkout).getQuoteId());
        assertEquals(ECartHomeActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderFromTheCart() {
        CheckoutActivity checkout = prepareCheckout("748.00");
        // The street, city and zip come from the values saveAddress enters.
        assertEquals("12 MG Road\nPune\nIN\n411001", text(checkout, R.id.address));
        // The five totals views are joined with spaces so they can be checked at once. The
        // discount shows a leading minus and the total a Rs. prefix.
        assertEquals("Rs. 748.00 698.00 Tax (5%) 50.00 -0.00", text(checkout, R.id.total) + " " + text(checkout, R.id.sub_total)
                + " " + text(checkout, R.id.tax_rate) + " " + text(checkout, R.id.tax) + " " + text(checkout, R.id.discount));
        checkout.findViewById(R.id.pay_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 1 in the payment chooser is cash on delivery, as the label checked next
        // confirms. Without a choice the method stays Online, as the next test shows.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("Payment Method:\nCOD", text(checkout, R.id.payment));
        checkout.findViewById(R.id.order_btn).performClick();
        assertOrderPlaced(checkout);
    }

    @Test
    public void onlinePaymentThatIsNotMadeLeavesTheOrderOpen() throws Exception {
        // A total with one decimal shows how the amount option is derived: 748.5 times 100 gives
        // the 74850 asserted below.
        CheckoutActivity checkout = prepareCheckout("748.5");
        assertEquals("Payment Method:\nOnline", text(checkout, R.id.payment));
        checkout.findViewById(R.id.order_btn).performClick();
        waitFor("the payment answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Error while receiving payment!", ShadowToast.getTextOfLatestToast());
        assertEquals("74850", Checkout.lastOptions().getString("amount"));
        // After the failed payment the item stays in the cart and checkout stays open.
        assertEquals(1, cartNumbers());
        assertTrue(!checkout.isFinishing());
    }

    @Test
    public void onlinePaymentThatIsMadePlacesTheOrderWithItsIds() {
        Checkout.answerPaid(true);
        CheckoutActivity checkout = prepareCheckout("748.00");
        checkout.findViewById(R.id.order_btn).performClick();
        assertOrderPlaced(checkout);
    }

    @Test
    public void orderThatFailsAfterThePaymentSaysSo() throws Exception {
        Checkout.answerPaid(true);
        CheckoutActivity checkout = prepareCheckout("748.00");
        // The backend goes away once the payment is made, as the order is sent.
        RequestQueue.RequestEventListener backendGone = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("create_order.php")) stopBackend();
        };
        RequestQueue queue = HttpRequestVolley.getInstance(checkout).getRequestQueue();
        queue.addRequestEventListener(backendGone);
        try {
            checkout.findViewById(R.id.order_btn).performClick();
            waitFor("the order answer", () -> ShadowToast.getLatestToast() != null);
            assertEquals("Error! Please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(1, cartNumbers());
        } finally {
            queue.removeRequestEventListener(backendGone);
            startBackend();
        }
    }

    @Test
    public void withoutAnAddressCheckoutAsksForOneAndCancelLeavesForHome() {
        // startCheckout alone saves no address, so checkout asks for one at once through
        // startActivityForResult.
        CheckoutActivity checkout = startCheckout("748.00");
        Intent asked = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), asked.getComponent().getClassName());
        // The cancelled result is delivered and the main looper idled so it is handled. Cancelling
        // must then send the user home and finish checkout.
        shadowOf(checkout).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ECartHomeActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void offlineOrderOnlyToasts() {
        CheckoutActivity checkout = prepareCheckout("748.00");
        // Going offline only after checkout has loaded means just the order tap meets no network.
        // Its toast is checked with no wait, and the cart keeps its item.
        setOnline(false);
        checkout.findViewById(R.id.order_btn).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cartNumbers());
    }
}
