/*
 * Models a top-level category of the content tree as read from JSON. Missing values get defaults:
 * live unless the data says false, and empty lists for device types and subcategories.
 * withSubcategories installs a subcategory list and sets each subcategory's parent link, which
 * Subcategory uses for its default image.
 */
package com.obdaro.mlndata.content;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Category implements ContentStructureElement {
    /**
     * The category's "type" number; the home screen lists type 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CategoryType {
    }

    @Expose
    private String id;
    @Expose
    private String name;
    /**
     * A primitive, so a missing type reads as 0.
     */
    @Expose
    private int type;
    @Expose
    private String imageUrl;
    @Expose
    private Boolean live;
    @Expose
    private List<String> deviceTypes;
    @Expose
    private List<Subcategory> subcategories;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @CategoryType
    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Live unless the data says false.
     */
    public boolean isLive() {
        return live == null || live;
    }

    public List<String> getDeviceTypes() {
        return deviceTypes != null ? deviceTypes : ImmutableList.<String>of();
    }

    public List<Subcategory> getSubcategories() {
        return subcategories != null ? subcategories : ImmutableList.<Subcategory>of();
    }

    /**
     * Replaces the subcategories and makes this category their parent.
     */
    public Category withSubcategories(List<Subcategory> subcategories) {
        // Copies the list, so later changes to the argument do not reach the category, but the
        // subcategory objects themselves are shared. A null list or a null element throws
        // NullPointerException here, before any parent is set.
        this.subcategories = ImmutableList.copyOf(subcategories);
        // Iterates over the argument rather than the copy; both hold the same elements.
        for (Subcategory subcategory : subcategories) {
            subcategory.parent = this;
        }
        return this;
    }
}
