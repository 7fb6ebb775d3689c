/*
 * Runs the Robolectric UI tests against a ShopBackend started once per test class, registers
 * Picasso's content provider before each test, and offers helpers that tap, press back and wait as
 * a user does. Most helpers read the fragment in R.id.frag_container through current, so they act
 * on whatever screen is shown at the moment of the call. waitFor is how network answers get
 * delivered: it idles the main looper and sleeps in turns while the backend answers on other
 * threads. The static network field keeps the connection that setOnline(false) removed so that
 * setOnline(true) can restore it, so going offline must come first.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.view.activities.AddressActivity;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.fragment.ProductListFragment;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopbackend.ShopBackend;

/**
 * Runs the app under Robolectric against a fresh shop backend stand-in for each test class, and
 * works its screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * Static so the class-level start and stop share one backend with tests that stop and restart
     * it mid-class.
     */
    private static ShopBackend backend;
    /**
     * Holds the network saved on going offline. It is null until setOnline(false) runs, so
     * setOnline(true) before then leaves no active network.
     */
    private static NetworkInfo network;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Takes the JVM's trust-store password system property. Tests call this again after
        // stopBackend, and each call replaces the static field.
        backend = ShopBackend.start(System.getProperty("javax.net.ssl.trustStorePassword"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUpPicasso() {
        // Picasso gets its context from PicassoProvider, which Robolectric does not create on its
        // own, so it is registered under the app's authority before each test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyronor.mtm.com.squareup.picasso");
    }

    /** Idles the main looper, with short sleeps, until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time because answers come from the backend on real threads.
        // Looper time moves separately, 50 ms per pass.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs posted main-thread work, including the Volley responses delivered there,
            // and moves the looper clock so delayed posts also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The sleep gives the network threads time to answer. An interrupt becomes an
                // AssertionError so the test fails rather than carrying on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // The network is saved only on going offline. A second setOnline(false) in a row would
            // save null, so calls must alternate.
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    protected static ECartHomeActivity launchHome() {
        ECartHomeActivity activity = Robolectric.buildActivity(ECartHomeActivity.class).setup().get();
        // Tests start only once the home fragment is shown and has at least one category row, that
        // is, after the first category answer has arrived.
        waitFor("the categories", () -> current(activity) == activity.homeFragment
                && !rows(activity, R.id.category_name).isEmpty());
        return activity;
    }

    protected static Fragment current(ECartHomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** The texts of the views with this id in the shown fragment (its list rows), in order. */
    protected static List<String> rows(ECartHomeActivity activity, int textId) {
        List<String> texts = new ArrayList<>();
        Fragment fragment = current(activity);
        if (fragment != null && fragment.getView() != null) {
            collect(fragment.getView(), textId, texts, null);
        }
        return texts;
    }

    private static void collect(View view, int id, List<String> texts, List<View> views) {
        // isShown leaves out views that are hidden themselves or sit under a hidden parent.
        if (view.getId() == id && view.isShown()) {
            // views is null when only texts are wanted. A matching view that is not a TextView
            // goes into views but adds no text.
            if (views != null) views.add(view);
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts, views);
            }
        }
    }

    /** Waits for the home screen to show this title and these categories. */
    protected static void waitForCategories(ECartHomeActivity activity, String title, String... names) {
        // Whole lists are compared, so the title must be the only title row and the names must
        // match in number and order. An extra category makes the wait time out.
        waitFor(title + " " + Arrays.toString(names), () -> current(activity) == activity.homeFragment
                && rows(activity, R.id.category_title).equals(List.of(title))
                && rows(activity, R.id.category_name).equals(Arrays.asList(names)));
    }

    /** Waits for a product list (or the shopping list) that shows these products first. */
    protected static ProductListFragment waitForProducts(ECartHomeActivity activity, String... names) {
        // Only a prefix is compared, so a list showing Kitchen Stories then The Long Road
        // satisfies a wait for Kitchen Stories alone. The size check comes first to keep subList
        // in range.
        waitFor("products " + Arrays.toString(names), () -> current(activity) instanceof ProductListFragment
                && rows(activity, R.id.item_name).size() >= names.length
                && rows(activity, R.id.item_name).subList(0, names.length).equals(Arrays.asList(names)));
        return (ProductListFragment) current(activity);
    }

    /** Clicks the row (or the view with clickId inside it) whose textId view shows text. */
    protected static void clickRow(ECartHomeActivity activity, int textId, String text, int clickId) {
        List<View> views = new ArrayList<>();
        // Collects the text views themselves, not just their texts, so the click can climb from
        // the one whose text matches.
        collect(current(activity).getView(), textId, new ArrayList<>(), views);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                View row = view;
                while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
                (clickId == 0 ? row : row.findViewById(clickId)).performClick();
                // One idle makes the click's immediate effects, such as an opened dialog, exist on
                // return. Answers from the backend still need waitFor.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static void openCategory(ECartHomeActivity activity, String name) {
        clickRow(activity, R.id.category_name, name, 0);
    }

    protected static void pressBack(Activity activity) {
        // Sends both down and up because an Activity acts on back at key up. The idle then lets
        // fragment changes complete.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Toolbar toolbar(ECartHomeActivity activity) {
        // The toolbar is looked up in the shown fragment's view, so this works only while that
        // fragment has one, as the home fragment does.
        return current(activity).getView().findViewById(R.id.htab_toolbar);
    }

    /** Taps the toolbar's cart item. */
    protected static void openCart(ECartHomeActivity activity) {
        Toolbar toolbar = toolbar(activity);
        // Runs menu item 0, the cart item, as a tap would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int cartNumbers() {
        // Reads the application-wide count that PreferenceHelper keeps, so adds from any screen
        // show in it.
        return PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(RuntimeEnvironment.getApplication());
    }

    /** Fills AddressActivity's fields (mobile, state and city as given) and taps save. */
    protected static void fillAndSave(AddressActivity activity, String mobile, String state, String city) {
        // values and ids are paired by index, so both arrays must keep the same length and order.
        String[] values = {"Asha", "Rao", mobile, "12 MG Road", state, city, "411001"};
        int[] ids = {R.id.firstname, R.id.lastname, R.id.mobile, R.id.street, R.id.state, R.id.city, R.id.zip};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.save_btn).performClick();
    }

    /** Saves an address through AddressActivity and waits for it to finish. */
    protected static AddressActivity saveAddress() {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        fillAndSave(activity, "9876543210", "Maharashtra", "Pune");
        // isFinishing turning true marks the end of the save, which may wait on the backend.
        // RESULT_OK then confirms the save was not cancelled.
        waitFor("the address to be saved", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }
}
