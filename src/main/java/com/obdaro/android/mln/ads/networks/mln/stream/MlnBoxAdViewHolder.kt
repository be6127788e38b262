/*
 * A list item that shows a box ad image and passes clicks and visibility to its MlnBoxAdPresenter.
 * A tap goes from the image to presenter.launchAd, then back to openAd here, which hands the
 * adapter context to the ad's onClick. Each time the item becomes visible it asks the presenter to
 * send an impression, so scrolling an item out and back in reports again. The title view only
 * receives the stream tint.
 */
package com.obdaro.android.mln.ads.networks.mln.stream

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findView
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.squareup.picasso.Picasso

class MlnBoxAdViewHolder(itemView: View) : PresentableViewHolder<MlnBoxAdPresenter.View, MlnBoxAdPresenter>(itemView),
        MlnBoxAdPresenter.View, StreamTintHook.Tintable {

    private val titleView: TextView = itemView.findView(R.id.title)
    private val imageView: ImageView = itemView.findView(R.id.ad_image)

    init {
        // The presenter may be unbound when the item is recycled, so a tap then does nothing.
        imageView.setOnClickListener {
            presenter?.launchAd()
        }
    }

    override fun setTint(tint: Int) {
        titleView.setTextColor(tint)
    }

    override fun setImage(imageUrl: String) {
        // Picasso loads the image asynchronously into imageView and uses the shared instance from
        // get().
        Picasso
                .get()
                .load(imageUrl)
                .into(imageView)
    }

    override fun openAd(boxAd: MlnAd.Box) {
        boxAd.onClick(context)
    }

    override fun onVisibilityChange(visible: Boolean) {
        super.onVisibilityChange(visible)
        // The superclass runs first, and then an impression is sent only on the change to visible.
        if (visible) presenter?.sendImpression()
    }

    object FACTORY : ViewHolderFactory<MlnBoxAdViewHolder> {
        override fun getViewHolderType(): Class<MlnBoxAdViewHolder> =
            MlnBoxAdViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup): MlnBoxAdViewHolder {
            // attachToRoot is false because the adapter adds the item to the parent itself; the
            // parent is still passed so layout params come from it.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.frontpage_box_ad_mln_layout, parent, false)
            return MlnBoxAdViewHolder(view)
        }
    }
}
