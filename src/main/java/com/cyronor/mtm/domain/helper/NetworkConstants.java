/*
 * Gathers the backend addresses and a few int codes used by the app's network calls. Interface
 * fields are implicitly public static final compile-time constants. Most endpoint URLs are built
 * by appending a relative script path to URL_BASE, so changing URL_BASE moves them all together.
 * The web forgot-password page, the enquiry page, the two image bases and DEV_URL are absolute and
 * do not follow URL_BASE.
 */
package com.cyronor.mtm.domain.helper;

public interface NetworkConstants {

    /**
     * A compile-time constant, so code guarded by it can be dropped by the compiler when it is
     * false.
     */
    boolean DEBUGABLE = true;

    String DEV_URL = "https://www.dev-vendor.example";
    String URL_BASE = "https://www.shop-backend.example/api/";
    /**
     * Both image bases end with a slash, so a relative image path can be appended without adding a
     * separator.
     */
    String URL_BASE_CATEGORY_IMAGE = "https://www.shop-backend.example/store/media/catalog/category/";
    String URL_BASE_PRODUCT_IMAGE = "https://www.shop-backend.example/store/media/catalog/product/";


    static final String URL_LOGIN = URL_BASE + "login.php";
    /**
     * Two forgot-password constants exist: this one is a script under the API base, while the next
     * is an absolute web page outside it.
     */
    static final String URL_FORGOTPASSWORD = URL_BASE + "user/forgor_password.php";
    static final String URL_FORGOT_PASSWORD = "https://www.shop-backend.example/customer/account/forgotpassword";
    static final String URL_CATEGORY = URL_BASE + "mobile_main_categories_api.php";
    static final String URL_SUB_CATEGORY = URL_BASE + "get_categories_api.php";
    /**
     * Path segments mix case, such as Product/ and Cart/ next to cart/, and servers may match
     * paths case-sensitively, so keep each one exactly as written.
     */
    static final String URL_SEARCH_PRODUCT = URL_BASE + "Product/search_product_api.php";
    static final String URL_GET_PRODUCT = URL_BASE + "category_list/category_list_api.php";
    /**
     * Plain int codes rather than URLs. Their values differ (1 and 0), so a caller can tell the
     * two product listings apart.
     */
    static final int GET_ALL_PRODUCT = 1;
    static final int GET_ALL_PRODUCT_BY_CATEGORY = 0;
    static final String URL_GET_PRODUCT_DETAILS_CONFIG = URL_BASE + "Product/product_details_config_api.php";
    static final String URL_GET_PRODUCT_DETAILS_SIMPLE = URL_BASE + "product_view/product_view_api.php";
    static final String URL_ADD_WISHLIST = URL_BASE + "Wishlist/wishlist_add_api.php";
    static final String URL_SIGNUP = URL_BASE + "signup_new.php";
    static final String URL_UPDATEUSER = URL_BASE + "customer/customer_update_account_information_api.php";
    static final String URL_UPDATEPASSWORD = URL_BASE + "customer/customer_change_password_api.php";
    static final String URL_GET_SLIDER = URL_BASE + "top_slider_api.php";
    static final String URL_ADD_TO_CART_SIMPLE = URL_BASE + "user/product_addcart_simple.php";
    static final String URL_ADD_TO_CART = URL_BASE + "user/product_addcart.php";
    static final String URL_UPDATE_CART_SIMPLE = URL_BASE + "Cart/cart_update_product_simple_api.php";
    static final String URL_GET_ALL_PRODUCT_CART = URL_BASE + "cart/cart_items.php";
    static final String URL_REMOVE_TO_CART = URL_BASE + "cart/remove_cart_items.php";
    static final String URL_ADD_USER_ADDRESS = URL_BASE + "customer/customer_address_add_api.php";
    static final String URL_ONLINE_PAYMENT = URL_BASE + "cart/razorpay-php/payment_api.php";
    /**
     * Cash-on-delivery orders go to a different script from the online payment endpoint above.
     */
    static final String URL_PLACE_ORDER_COD = URL_BASE + "cart/create_order.php";


    static final String URL_UPDATE_CART = URL_BASE + "cart/update_cart_items.php";
    static final String URL_REMOVEALL_TO_CART = URL_BASE + "Cart/cart_removeall_products_api.php";
    static final String URL_GET_WISHLIST = URL_BASE + "Wishlist/wishlist_get_api.php";
    static final String URL_REMOVE_WISHLIST = URL_BASE + "Wishlist/wishlist_remove_api.php";
    static final String URL_REMOVEALL_WISHLIST = URL_BASE + "Wishlist/wishlist_removeall_api.php";
    static final String URL_GET_MYORDER = URL_BASE + "customer/customer_order_histroy_api.php";
    static final String URL_CANCEL_MYORDER = URL_BASE + "customer/customer_cancel_order_api.php";
    static final String URL_GET_MYORDER_ITEMS = URL_BASE + "customer/customer_order_details_api.php";
    static final String URL_ADDRESS = URL_BASE + "customer/customer_address_book_api.php";
    static final String URL_UPDATE_USER_ADDRESS = URL_BASE + "customer/customer_address_update_api.php";
    static final String URL_DELETE_USER_ADDRESS = URL_BASE + "User/customer_address_delete_api.php";
    static final String URL_NEWS_LETTER = URL_BASE + "User/customer_newslettersubscribe_api.php";
    static final String URL_GET_COUNTRY = URL_BASE + "Utill/get_countries_api.php";
    static final String URL_GET_STATE = URL_BASE + "Utill/get_states_api.php";

    static final String URL_CONTACT_US = URL_BASE + "address.php";

    /**
     * Absolute like the web forgot-password page, so it stays fixed if URL_BASE changes.
     */
    static final String URL_ENQUIRY = "https://www.shop-backend.example/contact";
    /**
     * Another int code, distinct from the 0 and 1 product codes above.
     */
    static final int GET_SHOPPING_LIST = 9;


}
