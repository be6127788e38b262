/*
 * Stateless string converters shaped for ContentWarden.getSettingForKey, plus an adapter from Rx
 * filters to Guava predicates.
 */
package com.obdaro.mlndata.content.util;

import com.google.common.base.Predicate;

import rx.functions.Func1;

/**
 * Converters for string settings and a bridge from Rx filters to Guava predicates.
 */
public enum RxDataUtils {
    /**
     * No constants; the enum only holds static members.
     */
    ;

    /**
     * "true" (any case) and non-zero integers are true.
     */
    public static final Func1<String, Boolean> STRING_AS_BOOLEAN = new Func1<String, Boolean>() {
        @Override
        public Boolean call(String s) {
            // " TRUE " passes the first test after trimming and "2" passes the second; "false",
            // "0" and "yes" are all false.
            return Boolean.parseBoolean(s.trim()) || StringUtils.testIntegerTruth(s);
        }
    };

    public static final Func1<String, Integer> STRING_AS_INTEGER = new Func1<String, Integer>() {
        @Override
        public Integer call(String s) {
            // Text that isn't an integer makes Integer.valueOf throw NumberFormatException, unlike
            // StringUtils.parseIntFromSettingString, which falls back to a default.
            return Integer.valueOf(s.trim());
        }
    };

    public static final Func1<String, Double> STRING_AS_DOUBLE = new Func1<String, Double>() {
        @Override
        public Double call(String s) {
            return Double.valueOf(s.trim());
        }
    };

    /**
     * A null answer of the filter counts as false.
     */
    public static <T> Predicate<T> filterAsPredicate(final Func1<? super T, Boolean> filter) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return Boolean.TRUE.equals(filter.call(input));
            }
        };
    }
}
