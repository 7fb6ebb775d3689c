/*
 * Holds app-wide mutable static state that every screen shares.
 */
package com.cyronor.mtm.util;

public class AppConstants {

    /**
     * cat_id of the leaf category whose product list was opened last.
     */
    public static int CURRENT_CATEGORY = 0;
}
