/*
 * Holds one push channel's row data for a stream list. newInstance picks a PushType from the
 * channel's runtime class. It copies imageUrl only from a TopicChannel and weatherEnabled only
 * from a WeatherContentChannel, leaving both null for any other channel. getId exposes channelId
 * as the StreamData id.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.obdaro.android.mln.content.data.PushType
import com.obdaro.mlndata.channels.PushChannel
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.streams.adapter.StreamData

data class PushTopicData(val channelId: String,
                         val type: PushType,
                         val channelName: String?,
                         val imageUrl: String?,
                         val weatherEnabled: Boolean? = null) : StreamData {
    companion object {
        @JvmStatic
        val TAG: String = PushTopicData::class.java.simpleName

        @JvmStatic
        fun getDefaultTopic(topicName: String) = PushTopicData("main-topic", PushType.NEWS, topicName, null)

        @JvmStatic
        fun newInstance(channel: PushChannel): PushTopicData {
            val id: String = channel.id
            // A channel that is neither a topic nor a weather channel becomes OTHER, which the
            // presenter only logs and never subscribes.
            val type = when (channel) {
                is TopicChannel -> PushType.NEWS
                is WeatherContentChannel -> PushType.WEATHER
                else -> PushType.OTHER
            }
            val name = channel.name
            val imageUrl = (channel as? TopicChannel)?.imageUrl
            val weatherEnabled = (channel as? WeatherContentChannel)?.isPushEnabled
            return PushTopicData(id, type, name, imageUrl, weatherEnabled)
        }
    }

    override fun getId(): String {
        return channelId
    }

    override fun toString(): String {
        return "$TAG(Id:$channelId, PushType:${type.key}, Name:$channelName)"
    }
}
