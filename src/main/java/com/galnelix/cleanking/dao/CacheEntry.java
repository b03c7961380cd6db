/*
 * Holds one app folder record, a package name, display name and path, and compares and hashes by
 * package name alone.
 */
package com.galnelix.cleanking.dao;

public class CacheEntry {
    public String packageName;
    public String name;
    public String path;


    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (o instanceof CacheEntry) {
            // Two entries whose package names are both null count as equal; name and path are
            // never compared.
            return packageName == null ? ((CacheEntry) o).packageName == null : packageName.equals(((CacheEntry) o).packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (packageName != null) {
            return packageName.hashCode();
        }
        return 0;
    }
}
