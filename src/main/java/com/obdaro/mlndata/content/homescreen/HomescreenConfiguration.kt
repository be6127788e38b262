/*
 * Builds a homescreen configuration, its pages plus any parse issues, from a URL, a file or a JSON
 * string. Gson is set up through HsConfigGsonAdapter in each case. Failures in parsing or fetching
 * become an error configuration with no pages and one ERROR_CONFIG issue, and isErrorConfig
 * recognises that by its first issue. The host/appId overload only builds the URL and hands it to
 * the URL overload, which fetches through OkNetwork as a Single.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import okhttp3.HttpUrl
import rx.Single

class HomescreenConfiguration(

    val pages: List<HomescreenSection>,

    val errors :List<ParseIssue>) {

    data class Data(@Expose val pages :List<HomescreenSection.Data>?)


    companion object {
        @JvmStatic
        fun create(network :OkNetwork, host :String, appId :String) :Single<HomescreenConfiguration> {
            val url = HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("featurepage/v1")
                    .addPathSegment("$appId.json")
                    .build()
                    .toString()
            return create(network, url)
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun createFromFile(file :File) :HomescreenConfiguration {
            var hsBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            hsBuilder = HsConfigGsonAdapter.adapt(hsBuilder)

            val gson = hsBuilder.create()
            // The stream opens before the try, so a missing file throws FileNotFoundException and
            // does not become an error configuration.
            val stream: InputStream = FileInputStream(file)
            val reader = InputStreamReader(stream, Charsets.UTF_8)
            try {
                return gson.fromJson(reader, HomescreenConfiguration::class.java)
            } catch (e :Exception) {
                return createErrorConfiguration(e)
            }
        }

        @JvmStatic
        fun createFromString(jsonString :String) :HomescreenConfiguration {
            var hsBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            hsBuilder = HsConfigGsonAdapter.adapt(hsBuilder)
            val gson = hsBuilder.create()
            try {
                return gson.fromJson(jsonString, HomescreenConfiguration::class.java)
            } catch (e :Exception) {
                return createErrorConfiguration(e)
            }
        }

        @JvmStatic
        fun create(network :OkNetwork, url :String) :Single<HomescreenConfiguration> {
            // With no modifiers given, Gson excludes no field by modifier, so transient and static
            // fields are read too, and @Expose is not required here.
            var hsBuilder = GsonBuilder().excludeFieldsWithModifiers()
            hsBuilder = HsConfigGsonAdapter.adapt(hsBuilder)
            val gson = hsBuilder.create()
            // onErrorReturn turns a network, parse or toSingle failure into an error
            // configuration, so callers receive a value and not an error.
            return network.getUrl(url)
                    .compose(OkUtil.responseAsType(gson, HomescreenConfiguration::class.java)).toSingle()
                    .onErrorReturn { createErrorConfiguration(it) }
        }


        @JvmStatic
        fun createErrorConfiguration(error: Throwable) :HomescreenConfiguration {
            return HomescreenConfiguration(
                    emptyList(),
                    listOf(ParseIssue(ParseIssue.Reason.ERROR_CONFIG, cause = error))
            )
        }

        /**
         * Special homescreen config check to see if its a error config.
         * @param  config the config to test
         * @return `true` if an invalid config
         */
        @JvmStatic
        fun isErrorConfig(config: HomescreenConfiguration): Boolean {
            // Only the first issue is checked, and an empty issue list gives false.
            return config.errors.firstOrNull()?.reason == ParseIssue.Reason.ERROR_CONFIG
        }

    }
}
