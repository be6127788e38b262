/*
 * Filters parsed categories by live state and device type, and their subcategories also by type,
 * according to flags set on a Builder. Every flag starts off, so an untouched builder only drops
 * null entries.
 */
package com.obdaro.mlndata.content.warden

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType

/**
 * Drops the categories and subcategories the app should not show (dead means not live) and makes each category the
 * parent of its subcategories. An empty device-type list on an item means every device.
 */
class CategoryConverter private constructor(private val rules: Builder) {

    class Builder {
        internal var dead = false
        internal var empty = false
        internal var unknown = false
        internal var radar = false
        internal var deviceTypes = emptySet<String>()

        fun filterDead(filter: Boolean) = apply { dead = filter }
        fun filterEmpty(filter: Boolean) = apply { empty = filter }
        /**
         * Calling this with no types empties the set, which turns device filtering off.
         */
        fun filterDeviceTypes(vararg types: String) = apply { deviceTypes = types.toSet() }
        fun filterUnknown(filter: Boolean) = apply { unknown = filter }
        /** Radar subcategories need a radar provider the app may lack; true drops them. */
        fun filterUnsupportedRadar(filter: Boolean) = apply { radar = filter }
        fun build() = CategoryConverter(this)
    }

    /**
     * A null list and null entries are dropped first. The empty check runs after the subcategory
     * filter, so when filterEmpty is on, a category whose subcategories were all removed is
     * dropped too.
     */
    fun convert(categories: List<Category?>?): List<Category> = categories.orEmpty().filterNotNull()
        .filter { !(rules.dead && !it.isLive) && fitsDevice(it.deviceTypes) }
        .map { it.withSubcategories(it.subcategories.filterNotNull().filter(::keep)) }
        .filter { !(rules.empty && it.subcategories.isEmpty()) }

    private fun keep(sub: Subcategory): Boolean = !(rules.dead && !sub.isLive) && fitsDevice(sub.deviceTypes) &&
            !(rules.unknown && sub.subcategoryType == SubcategoryType.UNKNOWN) &&
            !(rules.radar && sub.subcategoryType == SubcategoryType.RADAR)

    /**
     * With rules {phone}, an item listing [tablet] fails, [tablet, phone] passes, and one listing
     * nothing passes.
     */
    private fun fitsDevice(types: List<String>) =
        rules.deviceTypes.isEmpty() || types.isEmpty() || types.any { it in rules.deviceTypes }
}
