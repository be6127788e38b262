/*
 * Shows one alert banner cell in a stream and turns a tap into navigation. It implements
 * AlertPresenter.View: the presenter fills the text through setAlert and hands navigate the
 * alert's click action and link. The same holder serves content alerts and the live tile, since
 * both are paired with this factory.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.impl.ClickAction
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

/** The content alert and live tile banner; a tap opens the alert. */
class AlertViewHolder(itemView: View) : PresentableViewHolder<AlertPresenter.View, AlertPresenter>(itemView), AlertPresenter.View {
    private val text: TextView = itemView.findViewById(R.id.alert_text)

    /**
     * A tap before a presenter is bound, or after it is unbound, does nothing.
     */
    init {
        itemView.setOnClickListener { presenter?.openAlert() }
    }

    override fun setAlert(title: String?) {
        text.text = title
    }

    /** Without a click action the alert opens its link in a browser, if it has one. */
    override fun navigate(clickAction: ClickAction?, fallbackUrl: String?) {
        val context = itemView.context
        // A click action wins even when a link is also present, and the link then goes along to
        // forScreen. With neither, nothing starts.
        val intent = when {
            clickAction != null -> MlnUriIntents.forScreen(context, clickAction.screenType, clickAction.contentUri, fallbackUrl)
            fallbackUrl != null -> Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
            else -> return
        }
        context.startActivity(intent)
    }

    class Factory : ViewHolderFactory<AlertViewHolder> {
        override fun getViewHolderType(): Class<AlertViewHolder> = AlertViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup) =
                AlertViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.alert_layout, parent, false))
    }
}
