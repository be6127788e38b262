/*
 * The extensions built by itemExtension turn each accepted Item into a presenter from the given
 * create function and bind it to holders made by the shared factory. Presenter and holder keep
 * references to each other, and holders log visibility, so tests can check binding with assertSame
 * and the order of shows and hides.
 */
package com.ixrotor.android.mln.streams

import android.view.View
import android.view.ViewGroup
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/** Stream items, presenters and holders that record what the adapter does to them. */
data class Item(val name: String) : StreamData {
    /**
     * The id is the name, so two items with the same name share an id.
     */
    override fun getId() = name
}

open class ItemPresenter(val item: Item) : ListPresenter<ItemHolder> {
    var view: ItemHolder? = null
    override fun getViewType() = ItemHolder::class.java
    override fun attachView(view: ItemHolder) {
        this.view = view
    }

    override fun detach() {
        view = null
    }
}

class ItemHolder(parent: ViewGroup) : PresentableViewHolder<ItemHolder, ItemPresenter>(View(parent.context)) {
    /**
     * Every change is appended, so tests can check the order: [true, false] means shown and then
     * hidden.
     */
    val visibility = mutableListOf<Boolean>()
    override fun onVisibilityChange(visible: Boolean) {
        visibility += visible
    }
}

/**
 * create defaults to the plain ItemPresenter. Tests pass a subclass constructor to get presenters
 * that need preparing.
 */
class ItemPresenterFactory(private val accepts: (Item) -> Boolean, private val create: (Item) -> ItemPresenter = ::ItemPresenter) :
    StreamAdapter.PresenterFactory<Item, ItemHolder, ItemPresenter> {
    override fun canCreate(data: Item) = accepts(data)
    override fun createPresenter(data: Item) = create(data)
}

object ItemHolderFactory : ViewHolderFactory<ItemHolder> {
    override fun getViewHolderType() = ItemHolder::class.java
    override fun createViewHolder(parent: ViewGroup) = ItemHolder(parent)
}

/**
 * With the defaults, the extension accepts every Item, so it belongs last in a list, after
 * narrower extensions.
 */
fun itemExtension(accepts: (Item) -> Boolean = { true }, create: (Item) -> ItemPresenter = ::ItemPresenter) =
    StreamAdapter.Extension(Item::class.java, ItemPresenterFactory(accepts, create), ItemHolderFactory)

/** A stream adapter over a plain list of cells. */
class ListStreamAdapter(extensions: List<StreamAdapter.Extension<*, *, *, *, *, *>>, data: List<StreamData>) : StreamAdapter(extensions) {
    // Cells are made once, when the adapter is constructed, so later changes to the given list do
    // not reach it.
    val cells = createCellsFromList(data).toMutableList()
    override fun getCell(position: Int) = cells[position]
    override fun getItemCount() = cells.size
}
