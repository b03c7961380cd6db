/*
 * Static helpers that fold or walk a collection through small callback interfaces. LongConverter
 * maps each item to a long for summing, comparing or grouping. On a null or empty collection, sum
 * gives 0, max and min give null, subList gives an empty list and the loops call nothing; groupBy
 * has no such check and needs a non-null collection.
 */
package com.galnelix.cleanking.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Javascript Array似的列表帮助类
 *
 */
public class ListUtils {

    public interface LongConverter<T> {
        public long convert(T item);
    }

    public interface Callback<T> {
        public void call(T item);
    }

    /**
     * Adds no methods, so any Caller can be passed where a Callback is expected.
     */
    public interface Caller<T> extends Callback<T> {
    }

    public interface IndexedCallback<T> {
        public void call(int index, T item);
    }

    /**
     * 求和
     */
    public static <T> long sum(Collection<T> list, LongConverter<T> action) {
        long sum = 0;

        if (list == null || list.size() == 0) {
            return sum;
        }
        for (T item : list) {
            // Long addition, so a sum beyond Long.MAX_VALUE wraps to negative.
            sum += action.convert(item);
        }
        return sum;
    }

    public static <T> long sumBy(Collection<T> list, LongConverter<T> action) {
        return sum(list, action);
    }

    public static <T> long sumOf(Collection<T> list, LongConverter<T> action) {
        return sum(list, action);
    }

    public static <T> long sumLong(Collection<T> list, LongConverter<T> action) {
        return sum(list, action);
    }

    /**
     * 求最大值
     */
    public static <T> Long max(Collection<T> list, LongConverter<T> action) {
        // Boxed so that null can signal an empty input. On ties the first value kept is returned;
        // for values 3, 7, 7 the result is 7.
        Long max = null;

        if (list == null || list.size() == 0) {
            return null;
        }

        for (T item : list) {
            long itemValue = action.convert(item);
            if (max == null || max < itemValue) {
                max = itemValue;
            }
        }


        return max;
    }

    /**
     * 求最小值
     */
    public static <T> Long min(Collection<T> list, LongConverter<T> action) {
        Long min = null;

        if (list == null || list.size() == 0) {
            return null;
        }

        for (T item : list) {
            long itemValue = action.convert(item);
            if (min == null || itemValue < min) {
                min = itemValue;
            }
        }


        return min;
    }


    public static <T> HashMap<Integer, List<T>> groupBy(Collection<T> list, LongConverter<T> action) {
        HashMap<Integer, List<T>> map = new HashMap<Integer, List<T>>();

        for (T item : list) {
            // Keys are cut to int, so 4294967297L and 1 fall in the same bucket 1. Items in each
            // bucket stay in iteration order.
            Long key = action.convert(item);
            List<T> mapList = map.get(key.intValue());
            if (mapList == null) {
                mapList = new ArrayList<T>();
                map.put(key.intValue(), mapList);
            }
            mapList.add(item);
        }
        return map;
    }


    public static <T> List<T> subList(List<T> list, int index, int length) {
        List<T> result = new ArrayList<T>();

        if (list == null || list.size() == 0) {
            return result;
        }

        for (int k = 0; k < list.size(); k++) {
            // The element at index is taken even when length is 0 or less; for index 2 and length
            // 0 the result holds one item. Positions past the end are skipped, so five items with
            // index 3 and length 4 give items 3 and 4.
            if (k == index || (k > index && k <= (index + length - 1))) {
                result.add(list.get(k));
            }
        }

        return result;
    }

    public static <T> void forEachIndexed(Collection<T> list, IndexedCallback<T> action) {
        int i = 0;
        if (list == null || list.size() <= 0) {
            return;
        }
        for (T item : list) {
            // The index follows iteration order and starts at 0.
            action.call(i++, item);
        }
    }

    public static <T> void forEach(Collection<T> list, Callback<T> action) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (T item : list) {
            action.call(item);
        }
    }
}
