/*
 * Binds a ButtonData to a button inflated from view_stream_button for a stream list. The
 * constructor fails at once if the layout lacks a Button with id button. Each setData call tints
 * the button with the app theme color and sets its label. It also routes clicks to the hosting
 * context when that context implements ButtonActivity.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory

class ButtonViewHolder(itemView: android.view.View)
    : PresentableViewHolder<ButtonPresenter.View, ButtonPresenter>(itemView), ButtonPresenter.View {
    private val button: Button = itemView.findViewById<android.view.View>(R.id.button) as? Button
            ?: throw IllegalStateException("Unable to find view with id " +
                    itemView.resources.getResourceEntryName(R.id.button) +
                    " and type " + Button::class.java.simpleName)

    class Factory : ViewHolderFactory<ButtonViewHolder> {

        override fun getViewHolderType(): Class<ButtonViewHolder>? {
            return ButtonViewHolder::class.java
        }

        override fun createViewHolder(parent: ViewGroup): ButtonViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_stream_button, parent, false)
            return ButtonViewHolder(itemView)
        }
    }

    interface ButtonActivity {
        fun onButtonPressed(purpose: ButtonData.Purpose)
    }

    override fun setData(data: ButtonData) {
        button.setBackgroundColor(MobileLocalNews.getAppThemeTinter().color)
        button.text = data.text
        // Setting a listener replaces the previous one, so a recycled holder reports the purpose
        // of its latest data; clicks are ignored when the context is not a ButtonActivity.
        button.setOnClickListener {
            val activity = context as? ButtonActivity
            activity?.onButtonPressed(data.purpose)
        }
    }
}
