/*
 * Draws a category tile with a title, an optional description and a cropped image. A tap goes to
 * the presenter, which calls back openCategory to start the category screen. The stream's tint
 * colours only the title.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.squareup.picasso.Picasso

class CategoryTileViewHolder(itemView: View) : PresentableViewHolder<CategoryTilePresenter.View, CategoryTilePresenter>(itemView),
        CategoryTilePresenter.View, StreamTintHook.Tintable {
    private val image: ImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.category_description)

    init {
        itemView.setOnClickListener { presenter?.openTile() }
    }

    override fun setCategory(name: String, description: String?, imageUrl: String?) {
        title.text = name
        this.description.text = description
        // GONE rather than INVISIBLE, so an empty description takes no space in the tile.
        this.description.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Holders are reused, so without this clearing a tile with no image link would keep the
        // previous tile's picture. fit() waits for the ImageView's measured size and scales to it,
        // and centerCrop fills it and cuts off the overflow.
        if (imageUrl.isNullOrEmpty()) image.setImageDrawable(null)
        else Picasso.get().load(imageUrl).fit().centerCrop().into(image)
    }

    override fun openCategory(uri: MlnUri) {
        itemView.context.startActivity(MlnUriIntents.forCategory(itemView.context, uri))
    }

    override fun setTint(color: Int) {
        title.setTextColor(color)
    }

    class Factory : ViewHolderFactory<CategoryTileViewHolder> {
        override fun getViewHolderType(): Class<CategoryTileViewHolder> = CategoryTileViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup) =
                CategoryTileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.update_category_tile, parent, false))
    }
}
