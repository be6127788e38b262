/*
 * Builds a PushManager from in-memory repos, a push service and a weather channel discovery that
 * all talk to one MockWebServer. It then changes a topic, a weather channel and the enabled flag
 * in turn and checks the body of each Subscribe call. A reply is queued before every action.
 * takeRequest consumes requests in order, so the discovery request is taken before posted() reads
 * the first Subscribe. settle blocks until the status stream leaves REQUESTING, which ties each
 * post to the change that caused it.
 */
package com.obdaro.mlndata.channels

import com.obdaro.mlndata.answer
import com.obdaro.mlndata.channels.managers.ChannelManagerBuilder
import com.obdaro.mlndata.channels.managers.PushManagerBuilder
import com.obdaro.mlndata.channels.managers.TopicManagerBuilder
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.ChannelUtils
import com.obdaro.mlndata.channels.utils.JsonRepo
import com.obdaro.mlndata.channels.weather.WeatherChannelDiscovery
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.network
import com.obdaro.mlndata.push.PushService
import com.obdaro.mlndata.push.data.v2.AppVpd
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushManagerTest {
    @get:Rule
    val server = MockWebServer()

    private val gson = ChannelUtils.gson()

    /**
     * Gives a MemBacked repo for the given Gson type. It is filled only when value is non-null, so
     * passing null leaves it empty.
     */
    private fun <T> repo(type: java.lang.reflect.Type, value: T?) = JsonRepo.MemBacked<T>(gson, type).apply { value?.let { put(it) } }

    /**
     * Drops REQUESTING states and blocks for the first other one. If no other state is ever
     * emitted, this waits forever.
     */
    private fun PushManager.settle() = pushStatusStream.filter { it.state != PushManager.UpdateResult.State.REQUESTING }.toBlocking().first().state

    /**
     * Takes the next recorded request, checks that it is the Subscribe call and returns its
     * "subscriptions" object. It fails if the body has no such object.
     */
    private fun posted(): JsonObject {
        val request = server.takeRequest()
        assertEquals("/ncm.push.tokensservice.Tokens/Subscribe", request.path)
        return JsonParser.parseString(request.body.readUtf8()).asJsonObject["subscriptions"].asJsonObject
    }

    @Test
    fun subscribingATopicAndAWeatherChannelPostsToThePushService() {
        val network = server.network()
        // This reply is consumed by the discovery request that create makes, before any push call.
        server.answer("""{"channels": [{"id": "wx1", "name": "Downtown", "pushEnabled": true, "feed": "wx/1.json", "latitude": 44.9, "longitude": -93.2}]}""")
        val topics = listOf(TopicChannel("main-topic", "Main", null, null), TopicChannel("t1", "Traffic", null, null))
        val manager = PushManagerBuilder.create(
            repo(PushManager.State::class.java, null),
            PushService.Impl(network, "push.example", "2195", "token", "device-1", AppVpd("1.0", "phone", "35", "15")),
            TopicManagerBuilder.Config(repo(TopicChannel.LIST_TYPE, null), repo(UserChannel.LIST_TYPE, null), topics, null),
            ChannelManagerBuilder.Config(repo(UserChannel.LIST_TYPE, listOf(UserChannel("wx1", ChannelType.WEATHER, true))),
                WeatherChannelDiscovery(network, "https://content.mln.example/feeds/app_2195/weather/channels.json"))
        ).toBlocking().value()
        // The interceptor replaced the discovery URL's host, but the path is kept as configured.
        assertEquals("/feeds/app_2195/weather/channels.json", server.takeRequest().path)
        // The stored channel list already names wx1, and discovery returned a channel with that
        // id, so wx1 starts out subscribed.
        assertTrue(manager.weatherManager.isSubscribed("wx1"))

        server.answer("""{"appKey": "MLN-2195", "platforms": []}""")
        manager.topicManager.setSubscribed("t1", true)
        assertEquals(PushManager.UpdateResult.State.SUCCESS, manager.settle())
        val first = posted()
        // Both topics are posted as true, although the test itself set only t1.
        assertEquals(JsonParser.parseString("""{"main-topic":true,"t1":true}"""), first["topics"])
        assertEquals(JsonParser.parseString("""{"wx1":true}"""), first["channels"])
        // Push has not been enabled yet, so the flag is posted as false.
        assertEquals(false, first["enabled"].asBoolean)

        server.answer("""{"appKey": "MLN-2195", "platforms": []}""")
        manager.weatherManager.addChannel(WeatherContentChannel("wx2", "Airport", false, null, 44.8, -93.2), true)
        assertEquals(PushManager.UpdateResult.State.SUCCESS, manager.settle())
        // wx1 is still posted alongside the new wx2, so each post carries the whole channel map
        // rather than just the change.
        assertEquals(JsonParser.parseString("""{"wx1":true,"wx2":false}"""), posted()["channels"])

        // With a 500 reply the update settles to FAILURE, yet the body that was sent already
        // carried enabled=true.
        server.answer("", 500)
        manager.isPushEnabled = true
        assertEquals(PushManager.UpdateResult.State.FAILURE, manager.settle())
        assertEquals(true, posted()["enabled"].asBoolean)
    }
}
