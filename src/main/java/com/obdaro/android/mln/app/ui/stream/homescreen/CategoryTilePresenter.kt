/*
 * Presents one category tile from its CategoryTileData. On attach it pushes the name, a
 * description and the image link to the view. On a tap it asks the same view to open the
 * category's URI.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

class CategoryTilePresenter(private val data: CategoryTileData) : ListPresenter<CategoryTilePresenter.View> {
    interface View {
        fun setCategory(name: String, description: String?, imageUrl: String?)
        fun openCategory(uri: MlnUri)
    }

    /**
     * Set on attach and cleared on detach, so a tap while detached reaches no view.
     */
    private var viewRef: View? by WeakRef(null)

    fun openTile() {
        viewRef?.openCategory(data.uri)
    }

    override fun getViewType(): Class<View> = View::class.java

    /** The tile's text under the name is its first subcategory's description. */
    override fun attachView(view: View) {
        viewRef = view
        val category = data.category
        // With no subcategories the description is null, and the view then hides it.
        view.setCategory(category.name, category.subcategories.firstOrNull()?.description, category.imageUrl)
    }

    override fun detach() {
        viewRef = null
    }

    class Factory : StreamAdapter.PresenterFactory<CategoryTileData, View, CategoryTilePresenter> {
        override fun createPresenter(data: CategoryTileData) = CategoryTilePresenter(data)

        /**
         * Accepts every CategoryTileData.
         */
        override fun canCreate(data: CategoryTileData): Boolean = true
    }
}
