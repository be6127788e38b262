/*
 * Models the two kinds of row in the weather location list. Managed rows are tied to one channel
 * id in the channel manager, while Static rows stand for the resolved or default location from the
 * current weather state. Each kind answers selection, push state, type and channel lookup against
 * the state and manager passed in, keeping only its own id and flag. Only Managed rows can be
 * moved or removed.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.streams.adapter.StreamData

sealed class WeatherLocationStreamData : StreamData, StreamData.RouterRemovable, StreamData.Movable {

        enum class PushState { DISABLED, ON, OFF }
        enum class Type {MANAGED, RESOLVED, DEFAULT }

        override fun isMovable() = this is Managed
        override fun isRemovable() = this is Managed

        abstract fun isSelected(state: CurrentWeatherState): Boolean
        abstract fun setSelected(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>)
        abstract fun isManaged(manager: ChannelManager<WeatherContentChannel>): Boolean
        abstract fun getChannelType(state: CurrentWeatherState): Type
        abstract fun getPushState(manager: ChannelManager<WeatherContentChannel>): PushState
        abstract fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>): WeatherContentChannel


        /**
         * isWxPushEnabled decides whether an unsubscribed channel can still be offered push.
         */
        class Managed(val channelId: String, private val isWxPushEnabled: Boolean) : WeatherLocationStreamData(){

                override fun getId() = channelId

                override fun getChannelType(state: CurrentWeatherState) = Type.MANAGED

                override fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>)
                        = getSubscription(manager).channel

                /**
                 * Example: not subscribed, flag true and channel push enabled gives OFF; with the
                 * flag false, the same channel gives DISABLED. This throws if the manager lacks
                 * the channel.
                 */
                override fun getPushState(manager: ChannelManager<WeatherContentChannel>): PushState {
                        val sub = getSubscription(manager)
                        return when{
                                sub.isSubscribed -> PushState.ON
                                isWxPushEnabled && sub.channel.isPushEnabled -> PushState.OFF
                                else -> PushState.DISABLED
                        }
                }

                override fun setSelected(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>) {
                        state.setChannelToActive(getSubscription(manager).channel)
                }

                /**
                 * Selected only when the user-activated id equals this channel id; with no
                 * activated id, this is false.
                 */
                override fun isSelected(state: CurrentWeatherState) = state.userActivatedChannelId.orNull() == channelId

                override fun isManaged(manager: ChannelManager<WeatherContentChannel>) = manager.isTrackingChannel(channelId)

                /**
                 * Throws IllegalStateException when the manager has no subscription for the id,
                 * which the presenter catches during state updates.
                 */
                private fun getSubscription(manager: ChannelManager<WeatherContentChannel>)
                        = manager.getSubscription(channelId)
                        ?: error("Unable to find managed channel $channelId in weather channel manager")
        }

        class Static : WeatherLocationStreamData(){
                /**
                 * Taken from the instance hash, so the id is not tied to any channel.
                 */
                override fun getId() = hashCode().toString()

                override fun setSelected(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>) {
                        state.activateResolvedLocationChannel()
                }

                /**
                 * Selected whenever no channel has been user-activated, so a single state never
                 * marks both this and a Managed row as selected.
                 */
                override fun isSelected(state: CurrentWeatherState) = !state.userActivatedChannelId.isPresent

                override fun isManaged(manager: ChannelManager<WeatherContentChannel>) = false

                override fun getChannelType(state: CurrentWeatherState)
                        = if (state.resolvedLocationChannel.isPresent){
                        Type.RESOLVED
                } else {
                        Type.DEFAULT
                }

                /**
                 * Falls back to the default channel when no location has been resolved, which
                 * matches DEFAULT from getChannelType.
                 */
                override fun getChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>)
                        = state.resolvedLocationChannel.or(state.defaultChannel)

                override fun getPushState(manager: ChannelManager<WeatherContentChannel>) = PushState.DISABLED

        }
}
