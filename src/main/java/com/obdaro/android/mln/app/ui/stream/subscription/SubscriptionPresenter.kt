/*
 * Presents one push topic with an on/off switch and keeps the switch in line with the subscription
 * state for that topic. NEWS topics go through the topic subscribe calls, and every other type
 * goes through the weather channel calls, both keyed by channelId. When the user changes the
 * switch, setDesiredSubscriptionState applies the change, re-reads the state, and then listens on
 * the push stream. Each later REQUESTING status re-reads the state again until detach releases the
 * listener.
 */
package com.obdaro.android.mln.app.ui.stream.subscription

import android.content.Context
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.mlndata.channels.PushManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SubscriptionPresenter(val data: PushTopicData) : ListPresenter<SubscriptionPresenter.View>, Subscribable {
    private var viewRef: View? by WeakRef(null)
    /**
     * This holds the last value read by getSubscriptionState, which is the only method that writes
     * it.
     */
    private var subscribed: Boolean = false
    private var subscription: Subscription? = null
    override fun getViewType(): Class<View> {
        return SubscriptionPresenter.View::class.java
    }

    override fun detach() {
        viewRef = null
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Returns nothing: it stores the state read for data.type and pushes it to the attached view,
     * if there is one.
     */
    fun getSubscriptionState(context: Context) {
        subscribed = when (data.type) {
            PushType.NEWS -> isSubscribedToTopic(context, data.channelId)
            else -> isSubscribedToWeatherChannel(context, data.channelId)
        }
        viewRef?.setSwitchState(subscribed)
    }

    fun setDesiredSubscriptionState(context: Context, subscribe: Boolean) {
        if (data.type == PushType.NEWS) {
            if (subscribe) {
                subscribeToTopic(context, data.channelId)
            } else {
                unsubscribeFromTopic(context, data.channelId)
            }
        } else {
            if (subscribe) {
                subscribeToWeatherChannel(context, data.channelId)
            } else {
                unsubscribeFromWeatherChannel(context, data.channelId)
            }
        }

        // Reads the state back right away so the switch shows what the subscribe call actually
        // left in place, not just what was asked for.
        getSubscriptionState(context)

        // Refresh the switch state whenever the push manager starts a new request
        subscription?.unsubscribe()
        // This subscription is released in detach.
        subscription = getPushStreamObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status ->
                    if (status.state == PushManager.UpdateResult.State.REQUESTING) {
                        this.getSubscriptionState(context)
                    }
                }
    }

    override fun attachView(view: View) {
        viewRef = view
        view.setData(data)
    }


    class Factory : StreamAdapter.PresenterFactory<PushTopicData, SubscriptionPresenter.View, SubscriptionPresenter> {
        override fun createPresenter(data: PushTopicData): SubscriptionPresenter {
            return SubscriptionPresenter(data)
        }

        override fun canCreate(data: PushTopicData): Boolean = true
    }

    interface View {
        fun setData(data: PushTopicData)
        fun setSwitchState(enabled: Boolean)
    }
}
