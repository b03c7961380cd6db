package com.galnelix.cleanking.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Javascript Array似的列表帮助类
 *
 */
public class MyCollectionHelper {

    public interface Action<T> {
        public long apply(T item);
    }

    public interface VoidAction<T> {
        public void apply(T item);
    }

    public interface LoopAction<T> {
        public void apply(int index, T item);
    }

    /**
     * 求和
     */
    public static <T> long sum(Collection<T> list, Action<T> action) {
        long sum = 0;

        // Returns 0 for a null or empty collection. Totals beyond the long range wrap around.
        if (list == null || list.size() == 0) {
            return sum;
        }
        for (T item : list) {
            sum += action.apply(item);
        }
        return sum;
    }

    /**
     * 求最大值
     */
    public static <T> Long max(Collection<T> list, Action<T> action) {
        Long max = null;

        // Returns null for a null or empty collection; otherwise the first item seeds the result.
        if (list == null || list.size() == 0) {
            return null;
        }

        for (T item : list) {
            long itemValue = action.apply(item);
            if (max == null || max < itemValue) {
                max = itemValue;
            }
        }


        return max;
    }

    /**
     * 求最小值
     */
    public static <T> Long min(Collection<T> list, Action<T> action) {
        Long min = null;

        // Returns null for a null or empty collection; otherwise the first item seeds the result.
        if (list == null || list.size() == 0) {
            return null;
        }

        for (T item : list) {
            long itemValue = action.apply(item);
            if (min == null || itemValue < min) {
                min = itemValue;
            }
        }


        return min;
    }


    /**
     * Groups items by key truncated to int, so 1L and 4294967297L share group 1. list must not be
     * null.
     */
    public static <T> HashMap<Integer, List<T>> group(Collection<T> list, Action<T> action) {
        HashMap<Integer, List<T>> map = new HashMap<Integer, List<T>>();

        for (T item : list) {
            Long key = action.apply(item);
            List<T> mapList = map.get(key.intValue());
            if (mapList == null) {
                mapList = new ArrayList<T>();
                map.put(key.intValue(), mapList);
            }
            mapList.add(item);
        }
        return map;
    }


    /**
     * Copies the items at positions index..index+length-1 that exist; out-of-range positions are
     * skipped. Position index is included even when length <= 0, so index 2 with length 0 on five
     * items gives [item 2].
     */
    public static <T> List<T> subList(List<T> list, int index, int length) {
        List<T> result = new ArrayList<T>();

        if (list == null || list.size() == 0) {
            return result;
        }

        for (int k = 0; k < list.size(); k++) {
            if (k == index || (k > index && k <= (index + length - 1))) {
                result.add(list.get(k));
            }
        }

        return result;
    }

    /**
     * Indices start at 0 and follow the collection's iteration order.
     */
    public static <T> void eachWithIndex(Collection<T> list, LoopAction<T> action) {
        int i = 0;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (T item : list) {
            action.apply(i++, item);
        }
    }

    public static <T> void each(Collection<T> list, VoidAction<T> action) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (T item : list) {
            action.apply(item);
        }
    }
}
