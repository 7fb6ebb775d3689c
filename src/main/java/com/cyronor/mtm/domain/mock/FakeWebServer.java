/*
 * Fills the shared CenterRepository with fixed sample products, two under each of three category
 * names, each product a JSONObject with string fields. The singleton only writes into the
 * repository's map, so callers read the products from CenterRepository after calling
 * getAllElectronics.
 */
package com.cyronor.mtm.domain.mock;

import com.cyronor.mtm.model.CenterRepository;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Mock product data, put into CenterRepository by category name.
 */
public class FakeWebServer {
    private static FakeWebServer fakeServer;

    public static FakeWebServer getFakeWebServer() {
        if (fakeServer == null)
            fakeServer = new FakeWebServer();
        return fakeServer;
    }

    public void getAllElectronics() {
        Map<String, List<JSONObject>> products = CenterRepository.getCenterRepository().getMapOfProductsInCategory();
        // Each call replaces the lists under these three keys; the lists from Arrays.asList are
        // fixed-size, so adding to or removing from them throws.
        products.put("Mobiles", Arrays.asList(product("1", "Nova Phone", "MOB-1", "24999.00"),
                product("2", "Volt Phone", "MOB-2", "11999.00")));
        products.put("Laptops", Arrays.asList(product("3", "Slim Book 14", "LAP-1", "54999.00"),
                product("4", "Light Book 13", "LAP-2", "89999.00")));
        products.put("Audio", Arrays.asList(product("5", "Bass Buds", "AUD-1", "1999.00"),
                product("6", "Studio Phones", "AUD-2", "4999.00")));
    }

    private JSONObject product(String id, String name, String sku, String price) {
        JSONObject product = new JSONObject();
        try {
            product.put("pro_id", id);
            product.put("pro_name", name);
            product.put("pro_sku", sku);
            // Prices stay strings such as "24999.00", and the adapters show them as stored.
            product.put("normal_price", price);
            product.put("pro_type", "simple");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }
}
