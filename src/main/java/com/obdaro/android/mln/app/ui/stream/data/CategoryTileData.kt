/*
 * Turns a Category into a home-screen tile. A highlighted tile starts wide and stays fixed, while
 * any other tile starts narrow and may be widened through setWide.
 */
package com.obdaro.android.mln.app.ui.stream.data

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * A home screen tile opening one category. A highlighted tile spans the grid; the others are
 * narrow but flexible, so the home screen may widen one to fill a row.
 */
class CategoryTileData(val category: Category, val highlighted: Boolean) : StreamData, StreamData.Flexible {
    /**
     * The width starts as highlighted and can later change, which is why it is kept apart from the
     * fixed highlighted flag.
     */
    private var wide = highlighted

    /**
     * A new MlnNavUri is built from the category id on every read.
     */
    val uri: MlnUri get() = MlnNavUri(category.id)

    override fun getId(): String = category.id

    override fun isWide(): Boolean = wide

    override fun setWide(wide: Boolean) {
        this.wide = wide
    }

    /**
     * Highlighted tiles are never flexible, so only narrow tiles are offered for widening.
     */
    override fun isFlexible(): Boolean = !highlighted

    companion object {
        @JvmStatic
        fun fromCategory(category: Category, highlighted: Boolean) = CategoryTileData(category, highlighted)
    }
}
