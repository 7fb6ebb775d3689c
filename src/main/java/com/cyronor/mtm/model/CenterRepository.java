/*
 * Keeps one process-wide map from category name to product list, created on first access and
 * returned live, so writers and readers share the same lists.
 */
package com.cyronor.mtm.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the mock products in memory, by category name, in the order they were put in.
 */
public class CenterRepository {
    private static CenterRepository centerRepository;
    /**
     * Putting an existing key again replaces its list but keeps the key's place in the order.
     */
    private final Map<String, List<JSONObject>> mapOfProductsInCategory = new LinkedHashMap<>();

    public static CenterRepository getCenterRepository() {
        if (centerRepository == null)
            centerRepository = new CenterRepository();
        return centerRepository;
    }

    public Map<String, List<JSONObject>> getMapOfProductsInCategory() {
        return mapOfProductsInCategory;
    }
}
