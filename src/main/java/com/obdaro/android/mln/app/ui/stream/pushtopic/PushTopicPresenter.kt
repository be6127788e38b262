/*
 * Drives one push-topic row. attachView hands the attached View the data plus the cached enabled,
 * main-topic and first-in-list flags, and the later setters update both the cache and any attached
 * view. subscribe and unsubscribe dispatch on the data's PushType to the matching subscription
 * call and report the resulting follow state to the view. The view is held through a WeakRef
 * delegate and cleared in detach, so updates made while no view is attached persist only in the
 * cached fields until the next attachView.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.content.Context

import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter

import timber.log.Timber

class PushTopicPresenter(private val data: PushTopicData)
    : ListPresenter<PushTopicPresenter.View>, Subscribable {
    class Factory : StreamAdapter.PresenterFactory<PushTopicData, PushTopicPresenter.View, PushTopicPresenter> {

        override fun createPresenter(data: PushTopicData): PushTopicPresenter {
            return PushTopicPresenter(data)
        }

        /**
         * Returns true for every input, so this factory accepts any PushTopicData.
         */
        override fun canCreate(data: PushTopicData): Boolean {
            return true
        }
    }

    /**
     * Both flags stay null until their setters run, and attachView passes those nulls on to the
     * view unchanged.
     */
    private var isMainTopic: Boolean? = null
    private var isFirstInList: Boolean? = null
    /**
     * Held through WeakRef, so the reference can read null even without detach; every use goes
     * through a safe call.
     */
    private var viewRef: View? by WeakRef(null)
    /**
     * Starts true, and setEnabled compares against it, so the view is called only on a change:
     * setEnabled(true) on a fresh presenter does nothing.
     */
    private var isEnabled = true

    fun isFollowing(context: Context): Boolean = data.let { isFollowing(context, it.channelId, it.type) }

    private fun isFollowing(context: Context, channelId: String, type: PushType): Boolean {
        var following = false
        // OTHER leaves following false, so such rows always report as not followed.
        when (type) {
            PushType.WEATHER -> {
                following = isSubscribedToWeatherChannel(context, channelId)
            }
            PushType.NEWS -> {
                following = isSubscribedToTopic(context, channelId)
            }
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
            }
        }
        return following
    }

    fun setIsMainTopic(isMainTopic: Boolean) {
        this.isMainTopic = isMainTopic
        this.viewRef?.setIsMainTopic(isMainTopic)
    }

    fun setIsFirst(isFirst: Boolean) {
        this.isFirstInList = isFirst
        this.viewRef?.setIsFirst(isFirst)
    }

    fun setEnabled(shouldEnableView: Boolean) {
        if (shouldEnableView != isEnabled) {
            this.viewRef?.setEnabled(shouldEnableView)
            this.isEnabled = shouldEnableView
        }
    }

    fun subscribe(context: Context) {
        var subscribed = false
        when (data.type) {
            PushType.WEATHER -> {
                Timber.e("subscribing to weather channel:${data.channelId}")
                subscribed = subscribeToWeatherChannel(context, data.channelId)
            }
            PushType.NEWS -> {
                subscribed = subscribeToTopic(context, data.channelId)
            }
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
            }
        }
        // The view is told false both when the subscription call returns false and when the type
        // is OTHER.
        if (subscribed) {
            viewRef?.setFollowing(true)
        } else {
            viewRef?.setFollowing(false)
        }
    }

    fun unsubscribe(context: Context) {
        var unsubscribed: Boolean = false
        when (data.type) {
            PushType.WEATHER -> {
                unsubscribed = unsubscribeFromWeatherChannel(context, data.channelId)
            }
            PushType.NEWS -> {
                unsubscribed = unsubscribeFromTopic(context, data.channelId)
            }
            PushType.OTHER -> {
                Timber.e("PushType OTHER found. Data:$data")
            }
        }
        // Unlike subscribe, a false result sends nothing, leaving the view's follow state as it
        // was.
        if (unsubscribed) {
            viewRef?.setFollowing(false)
        }
    }


    override fun attachView(view: View) {
        this.viewRef = view

        // Replays the cached flags so state set before attachment still reaches the view.
        view.setData(data, isEnabled, isMainTopic, isFirstInList)
    }

    override fun detach() {
        viewRef?.detach()
        // After this, setters only update the cached fields until another view is attached.
        viewRef = null
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    interface View {
        fun setData(data: PushTopicData, shouldEnableView: Boolean, isMainTopic: Boolean?, isFirstInList: Boolean?)
        fun detach()
        fun setFollowing(shouldFollow: Boolean)
        fun setIsMainTopic(isMainTopic: Boolean)
        fun setIsFirst(isFirst: Boolean)
        fun setEnabled(shouldEnableView: Boolean)
    }
}
