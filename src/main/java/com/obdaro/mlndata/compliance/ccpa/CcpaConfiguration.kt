/*
 * Builds a CCPA configuration from JSON that is fetched over HTTPS, read from a file or parsed
 * from a string. Each loader hands the parsed Data to validateFromData. That method collects every
 * missing field into one list and returns either a populated configuration or an error
 * configuration. Parse and validation failures become an error configuration, with blank texts and
 * a non-empty errors list, instead of being thrown.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.FileNotFoundException

import kotlin.jvm.JvmStatic

import okhttp3.HttpUrl

import rx.Single

data class CcpaConfiguration(
        val errors: List<String>,
        val isLive: Boolean,
        val shouldShowWarmWelcome: Boolean,
        val ccpaUrl: String,
        val welcomeText: CcpaWelcomeText,
        val settingsText: CcpaSettingsText,
        val controlsText: CcpaControlsText,
        val requestText: CcpaRequestText
) {

    /**
     * Only error configurations carry errors, because validateFromData builds a populated instance
     * only when its list is empty.
     */
    val isErrorConfig get() = errors.isNotEmpty()

    companion object {
        @JvmStatic
        fun create(network: OkNetwork, host: String, appId: String): Single<CcpaConfiguration> {
            // For appId "abc" the path becomes /compliance/ccpa/v1/abc.json on the given host.
            val url = HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("compliance/ccpa/v1")
                    .addPathSegment("$appId.json")
                    .build().toString()
            return create(network, url)
        }

        @JvmStatic
        fun create(network: OkNetwork, url: String): Single<CcpaConfiguration> {
            // Unlike the file and string loaders, this Gson is not limited to @Expose fields.
            val gson = CcpaConfigAdapter.adapt(GsonBuilder().excludeFieldsWithModifiers())
                    .create()
            // Network, parse and validation failures, including a failure raised by toSingle, are
            // caught by onErrorReturn. Each becomes an error configuration holding that error's
            // toString.
            return network.getUrl(url)
                    .compose(OkUtil.responseAsType(gson, Data::class.java))
                    .map { validateFromData(it) }
                    .toSingle()
                    .onErrorReturn { error -> createErrorConfiguration(listOf(error.toString())) }
        }

        @JvmStatic
        fun createErrorConfiguration(errors: List<String>): CcpaConfiguration {
            // An error configuration is never live and turns the warm welcome off.
            return CcpaConfiguration(
                    errors,
                    false,
                    false,
                    "",
                    CcpaWelcomeText("", "", "", "", ""),
                    CcpaSettingsText("", ""),
                    CcpaControlsText("", "", "", ""),
                    CcpaRequestText("", "", "", "", "")
            )
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun createFromFile(file: File): CcpaConfiguration {
            val gson = CcpaConfigAdapter.adapt(GsonBuilder().excludeFieldsWithoutExposeAnnotation())
                    .create()
            // The reader is opened outside the try, so a missing file throws FileNotFoundException
            // to the caller. use closes the reader on every exit.
            return file.reader().use { reader ->
                try {
                    val configData = gson.fromJson(reader, Data::class.java)
                    validateFromData(configData)
                } catch (e: Exception) {
                    createErrorConfiguration(listOf(e.toString()))
                }
            }
        }

        @JvmStatic
        fun createFromString(jsonString: String): CcpaConfiguration {
            val gson = CcpaConfigAdapter.adapt(GsonBuilder().excludeFieldsWithoutExposeAnnotation())
                    .create()
            return try {
                val configData = gson.fromJson(jsonString, Data::class.java)
                validateFromData(configData)
            } catch (e: Exception) {
                createErrorConfiguration(listOf(e.toString()))
            }
        }

        @JvmStatic
        fun validateFromData(data: Data): CcpaConfiguration {
            // All four section validators append to this shared list, so every missing piece is
            // reported together rather than only the first.
            val errors = mutableListOf<String>()
            if (data.ccpaUrl == null) errors.add(EMPTY_CCPA_URL)
            val welcomeText: CcpaWelcomeText = CcpaWelcomeText.validateFromData(data.welcomeText, errors)
            val settingsText: CcpaSettingsText = CcpaSettingsText.validateFromData(data.settingsText, errors)
            val controlsText: CcpaControlsText = CcpaControlsText.validateFromData(data.controlsText, errors)
            val requestText: CcpaRequestText = CcpaRequestText.validateFromData(data.requestText, errors)
            // A missing show_ww key defaults the warm welcome to shown.
            return if (errors.isEmpty()) {
                CcpaConfiguration(
                        errors,
                        data.live,
                        data.shouldShowWarmWelcome ?: true,
                        data.ccpaUrl ?: "",
                        welcomeText,
                        settingsText,
                        controlsText,
                        requestText
                )
            } else {
                // For example, if only ccpa_url is absent, the errors list holds just
                // EMPTY_CCPA_URL and every text is blank.
                createErrorConfiguration(errors)
            }
        }

        val TAG: String = CcpaConfiguration::class.java.simpleName

        // Reads "CcpaConfiguration: missing CCPA policy url." because TAG is the class's simple
        // name.
        private val EMPTY_CCPA_URL = "$TAG: missing CCPA policy url."
    }


    /**
     * Holds the raw JSON shape. Nullable fields let validation spot missing keys instead of
     * failing in Gson, and an absent live key reads as false.
     */
    data class Data(
            @Expose val live: Boolean,
            @Expose @SerializedName("show_ww") val shouldShowWarmWelcome: Boolean?,
            @Expose @SerializedName("ccpa_url") val ccpaUrl: String?,
            @Expose @SerializedName("warm_welcome") val welcomeText: CcpaWelcomeText.Data?,
            @Expose @SerializedName("settings") val settingsText: CcpaSettingsText.Data?,
            @Expose @SerializedName("controls") val controlsText: CcpaControlsText.Data?,
            @Expose @SerializedName("request") val requestText: CcpaRequestText.Data?
    )
}
