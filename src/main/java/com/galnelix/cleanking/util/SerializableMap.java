/*
 * Wraps a String-to-Serializable map and copies its entries into an Android Bundle, skipping keys
 * whose value is null.
 */
package com.galnelix.cleanking.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableMap implements Serializable {
    public static Bundle toBundle(SerializableMap map) {
        Bundle bundle = new Bundle();

        copyToBundle(bundle, map);

        return bundle;
    }

    public static void copyToBundle(Bundle bundle, SerializableMap map) {
        for(String key : map.values.keySet()) {
            Serializable value = map.get(key);

            // Null values are skipped, so the key is left out of the Bundle and is not stored with
            // a null value.
            if(value == null) {
                continue;
            }
            bundle.putSerializable(key, value);
        }


    }
    /**
     * A fixed serialVersionUID keeps the serialized form compatible as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 5526514482404853100L;
    private Map<String,Serializable> values = new HashMap<>();

    public Serializable get(String key) {
        return values.get(key);
    }
}
