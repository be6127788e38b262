/*
 * Builds SharedPrefJsonRepo instances for push channel data: topic channels, user channels,
 * weather channels and PushManager state. Each repo gets a Gson from ChannelUtils, a target type,
 * the context, a store name and a key. The topic, user-topic and state repos share one store name
 * and are kept apart per app by appending appId to a fixed key prefix, with appId defaulting to
 * buildAppId.
 */
package com.obdaro.android.mln.push

import android.content.Context

import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.ChannelUtils
import com.obdaro.mlndata.channels.utils.JsonRepo

import timber.log.Timber

class ChannelRepos (val buildAppId: String) {

    private val REPO_NAME = "com.obdaro.android.mln.ChannelRepos.DEFAULT_REPOS"
    private val MAIN_JSON_REPO_KEY = "MAIN_STORE"
    private val TOPIC_JSON_REPO_KEY = "TOPIC_STORE"
    private val USER_TOPIC_JSON_REPO_KEY = "USER_TOPIC_STORE"

    // from weather topic store
    private val WEATHER_REPO = "ApplicationUserChannelStore.SHARED_PREFS_KEY"
    /**
     * The weather store name and key are fixed, so the weather repo does not vary with appId.
     */
    private val WEATHER_JSON_REPO_KEY = "ApplicationUserChannelStore.PREFS_CHANNEL_LIST"

    fun topicRepo(context: Context, appId: String = buildAppId) : JsonRepo<List<TopicChannel>> {
        Timber.v("building topic repo for app:$appId")
        val gsonInstance = ChannelUtils.gson()

        return SharedPrefJsonRepo(
                gsonInstance,
                TopicChannel.LIST_TYPE,
                context,
                REPO_NAME,
                TOPIC_JSON_REPO_KEY + appId
        )
    }

    fun userTopicRepo(context: Context, appId: String = buildAppId) : JsonRepo<List<UserChannel>> {
        Timber.v("building user topic repo for app:$appId")
        val gsonInstance = ChannelUtils.gson()

        return SharedPrefJsonRepo(
                gsonInstance,
                UserChannel.LIST_TYPE,
                context,
                REPO_NAME,
                USER_TOPIC_JSON_REPO_KEY + appId
        )
    }

    /**
     * appId only appears in the log line here, so every appId gets the same weather repo.
     */
    fun weatherRepo(context: Context, appId: String = buildAppId) : JsonRepo<List<UserChannel>> {
        Timber.v("building weather repo for app:$appId")
        val gsonInstance = ChannelUtils.gson()

        return SharedPrefJsonRepo(
                gsonInstance,
                UserChannel.LIST_TYPE,
                context,
                WEATHER_REPO,
                WEATHER_JSON_REPO_KEY
        )
    }

    /**
     * The state is stored as a single object under MAIN_STORE plus appId, so its type is passed as
     * a class rather than a list type.
     */
    fun stateRepo(context: Context, appId: String = buildAppId) : JsonRepo<PushManager.State> {
        Timber.v("building state repo for app:$appId")
        val gsonInstance = ChannelUtils.gson()

        return SharedPrefJsonRepo(
                gsonInstance,
                PushManager.State::class.java,
                context,
                REPO_NAME,
                MAIN_JSON_REPO_KEY + appId
        )
    }
}
