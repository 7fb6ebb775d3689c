/*
 * Swaps fragments into a container with a slide in one of four directions; switchContent first
 * maps a screen tag to a fragment, then hands it to switchFragmentWithAnimation, which sets the
 * animations, replaces and commits.
 */
package com.cyronor.mtm.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyronor.mtm.R;
import com.cyronor.mtm.view.activities.ECartHomeActivity;
import com.cyronor.mtm.view.fragment.ProductListFragment;

public class Utils {

    public enum AnimationType {
        SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN
    }

    /**
     * Replaces the fragment in containerId with fragment, under tag, sliding in the given direction.
     */
    public static void switchFragmentWithAnimation(int containerId, Fragment fragment, FragmentActivity activity,
                                                   String tag, AnimationType transitionStyle) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Switching on a null transitionStyle throws, so callers must pass one of the four values.
        // The animations must be set before replace, since a transaction applies them only to
        // operations added after the call.
        switch (transitionStyle) {
            case SLIDE_LEFT:
                // With SLIDE_LEFT the new fragment enters from the right while the old one leaves
                // to the left.
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case SLIDE_RIGHT:
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case SLIDE_UP:
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
                break;
            case SLIDE_DOWN:
                transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                break;
        }
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    /**
     * Shows the fragment known by tag: "HomeFragment" is the activity's home screen,
     * "SHoppingListFragment" the shopping list. Other tags change nothing.
     */
    public static void switchContent(int containerId, String tag, ECartHomeActivity activity, AnimationType transitionStyle) {
        Fragment fragment;
        switch (tag) {
            case "HomeFragment":
                // The activity's single HomeFragment is reused, so state it keeps in fields
                // survives the switch; the list branch makes a new fragment every time.
                fragment = activity.homeFragment;
                break;
            case "SHoppingListFragment":
                fragment = new ProductListFragment();
                break;
            default:
                return;
        }
        switchFragmentWithAnimation(containerId, fragment, activity, tag, transitionStyle);
    }
}
