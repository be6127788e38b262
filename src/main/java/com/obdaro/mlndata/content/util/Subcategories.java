/*
 * Builds Rx filters that keep subcategories of chosen types, and nav uris that point at one
 * subcategory.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;

import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;

public enum Subcategories {
    ;

    public static Func1<Subcategory, Boolean> getTypeFilter(SubcategoryType... types) {
        // With no types the list is empty and the filter rejects everything; matching uses equals
        // on the subcategory type.
        final List<SubcategoryType> wanted = Arrays.asList(types);
        return new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                return wanted.contains(subcategory.getSubcategoryType());
            }
        };
    }

    public static MlnUri getUri(Subcategory subcategory) {
        // Needs getParent to return the owning category, because the uri carries that category's
        // id.
        return new MlnNavUri(subcategory.getParent().getId(), subcategory.getId());
    }
}
