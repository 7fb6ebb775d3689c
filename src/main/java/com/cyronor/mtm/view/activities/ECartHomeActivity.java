/*
 * Puts the home fragment into the container once at creation and builds a menu with one cart item
 * whose title is refreshed from PreferenceHelper. Picking that item swaps in the product list with
 * an upward slide. Fragments reach the drawer and the loading indicator through the getters.
 */
package com.cyronor.mtm.view.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyronor.mtm.R;
import com.cyronor.mtm.util.PreferenceHelper;
import com.cyronor.mtm.util.Utils;
import com.cyronor.mtm.view.fragment.HomeFragment;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;

/**
 * The launcher: a drawer around the fragment container, which starts with the home screen. The
 * toolbar of the fragment shown carries the cart item with the cart count.
 */
public class ECartHomeActivity extends AppCompatActivity {
    /**
     * The category list shown last.
     */
    public static JSONArray category;
    /**
     * Kept so Utils.switchContent can show this same instance again under the tag "HomeFragment".
     */
    public HomeFragment homeFragment;
    private DrawerLayout mDrawerLayout;
    private AVLoadingIndicatorView progressBar;
    private MenuItem cartItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecart_home);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        progressBar = findViewById(R.id.progress_bar);

        homeFragment = new HomeFragment();
        // The tag matches the one switchContent uses, so both refer to the fragment under one
        // name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_container, homeFragment, "HomeFragment").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, so clicks are recognised by comparing the MenuItem object itself.
        cartItem = menu.add("Cart");
        cartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateCartNumber();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == cartItem) {
            Utils.switchContent(R.id.frag_container, "SHoppingListFragment", this, Utils.AnimationType.SLIDE_UP);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the stored cart count on the cart item, without building the menu again.
     */
    public void updateCartNumber() {
        // cartItem is null until the menu is built; the first count is set when
        // onCreateOptionsMenu calls this method.
        if (cartItem != null) {
            cartItem.setTitle("Cart (" + PreferenceHelper.getPrefernceHelperInstace().getCartNumbers(this) + ")");
        }
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    public AVLoadingIndicatorView getProgressBar() {
        return progressBar;
    }
}
