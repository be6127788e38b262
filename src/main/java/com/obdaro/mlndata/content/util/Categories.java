/*
 * Static helpers over categories: a Guava function that yields each category's subcategories,
 * suited to flattening, and an Rx filter by category type.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Function;

import rx.functions.Func1;

public enum Categories {
    ;

    public static final Function<Category, Iterable<Subcategory>> TO_SUBCATS = new Function<Category, Iterable<Subcategory>>() {
        @Override
        public Iterable<Subcategory> apply(Category category) {
            return category.getSubcategories();
        }
    };

    public static Func1<Category, Boolean> getTypeFilter(@Category.CategoryType final int type) {
        return new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                // Compares plain ints captured when the filter is made, so one filter can be built
                // once and reused.
                return category.getType() == type;
            }
        };
    }
}
