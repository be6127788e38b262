/*
 * Lets screens show and identify categories and subcategories through one type.
 */
package com.obdaro.mlndata.content;

/**
 * A named node of the content tree (category or subcategory).
 */
public interface ContentStructureElement {
    String getId();

    String getName();
}
