/*
 * Robolectric tests that drive the AddressActivity form and check the stored User through
 * PreferenceHelper. A new address gets an id and a RESULT_OK finish, and a stored address is
 * prefilled and then updated under the same id. A refused update, an invalid field or being
 * offline keeps the activity open.
 */
package com.cyronor.mtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cyronor.mtm.model.entities.User;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.view.activities.AddressActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddressActivityTest extends ShopTestBase {

    private static User storedUser() {
        // Reads the preferences afresh on each call, so it shows what the activity has saved by
        // then.
        return PreferenceHelper.getPrefernceHelperInstace().getUserDetail(RuntimeEnvironment.getApplication());
    }

    private static CharSequence error(Activity activity, int layoutId) {
        // getError is null when the layout shows no error.
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void savingANewAddressStoresTheStandInsIdAndReturnsOk() throws Exception {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        AutoCompleteTextView city = activity.findViewById(R.id.city);
        AutoCompleteTextView state = activity.findViewById(R.id.state);
        // The city suggestions start with Mumbai, and the state field offers 15 entries.
        assertEquals("Mumbai", city.getAdapter().getItem(0));
        assertEquals(15, state.getAdapter().getCount());

        fillAndSave(activity, "9876543210", "Maharashtra", "Pune");
        // The save completes later, so the test waits for the activity to finish before reading
        // the result code and the stored data.
        waitFor("the address to be saved", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject address = storedUser().getUserAddressDTOs().get(0);
        assertEquals(1, storedUser().getUserAddressDTOs().size());
        assertTrue(address.getInt("addressId") > 0);
        // Region and city are joined so that one assertion checks both fields.
        assertEquals("Maharashtra Pune", address.getString("region") + " " + address.getString("city"));
    }

    @Test
    public void theFirstEmptyOrInvalidFieldShowsItsError() {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        activity.findViewById(R.id.save_btn).performClick();
        // An empty form reports only the first field, first name, and leaves the later fields
        // without an error.
        assertEquals("Please Enter First Name", error(activity, R.id.firstnameLayout));
        assertNull(error(activity, R.id.lastnameLayout));

        fillAndSave(activity, "", "Maharashtra", "Pune");
        assertNull(error(activity, R.id.firstnameLayout));
        assertEquals("Please Enter Mobile No", error(activity, R.id.mobileLayout));

        fillAndSave(activity, "9876543210", "Atlantis", "");
        // Validation stops at the first bad field: the unknown state gets an error, so the empty
        // city after it gets none.
        assertEquals("Please Enter Valid State", error(activity, R.id.stateLayout));
        assertNull(error(activity, R.id.cityLayout));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aStoredAddressIsUpdatedInPlace() throws Exception {
        saveAddress();
        int id = storedUser().getUserAddressDTOs().get(0).getInt("addressId");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        // The form is prefilled from the stored address except for the mobile number, which stays
        // empty.
        assertEquals("12 MG Road", ((TextView) activity.findViewById(R.id.street)).getText().toString());
        assertEquals("Maharashtra", ((TextView) activity.findViewById(R.id.state)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.mobile)).getText().toString());
        fillAndSave(activity, "9123456780", "Kerala", "Kochi");
        waitFor("the address to be updated", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject address = storedUser().getUserAddressDTOs().get(0);
        // The update keeps the address's id and replaces its region and telephone.
        assertEquals(id, address.getInt("addressId"));
        assertEquals("Kerala 9123456780", address.getString("region") + " " + address.getString("telephone"));
    }

    @Test
    public void anUpdateTheStandInRefusesShowsAnError() throws Exception {
        User user = storedUser();
        // The address is written straight into preferences under id 99, without going through the
        // form.
        user.getUserAddressDTOs().add(new JSONObject("{\"addressId\":99,\"street1\":\"1 Park St\",\"city\":\"Kolkata\","
                + "\"region\":\"West Bengal\",\"postcode\":\"700016\",\"country\":\"IN\"}"));
        // The returned User is a fresh object, so the added address is stored only once it is
        // written back.
        PreferenceHelper.getPrefernceHelperInstace().setUserDetail(RuntimeEnvironment.getApplication(), user);
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        fillAndSave(activity, "9876543210", "West Bengal", "Kolkata");
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        // The test expects saving this address to fail with an error toast while the activity
        // stays open.
        assertEquals("Error! Please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void backCancelsAndOfflineSaveOnlyToasts() {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        setOnline(false);
        fillAndSave(activity, "9876543210", "Maharashtra", "Pune");
        // Runs the tasks posted to the main thread, so the toast is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // Back closes the form with RESULT_CANCELED, even after the failed save.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
