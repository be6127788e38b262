/*
 * Builds the home-screen stream for the power-strip layout: a tile for every category, all flagged
 * alike, an optional weather card at index 2, and an optional push-topic strip after it. A
 * front-page ad is never placed in this layout; its presence only produces a debug log. With no
 * categories the stream is empty, and weather and push topic are ignored.
 */
package com.obdaro.android.mln.app.ui.homescreen;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.ads.mediation.AdResponse;
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData;
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.Optional;
import com.ixrotor.android.mln.streams.adapter.StreamData;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PowerStripStyle implements SelectorStyle {

    public PowerStripStyle() {
    }

    private StreamData getContentData(int index, Category category) {
        // Every tile gets true, whatever its index.
        return CategoryTileData.fromCategory(category, true);
    }

    private StreamData getWeatherData(MlnUri contentUri) {
        return new WeatherStreamData(contentUri, null, null);
    }

    @Override
    public List<StreamData> getStreamList(SharedPreferences preferences,
                                          List<Category> categories,
                                          @Nullable ScrollableData pushTopicData,
                                          Optional<AdResponse.Stream> frontPageAd,
                                          boolean showWeather,
                                          MlnUri weatherUri,
                                          StreamData.Remover remover) {
        List<StreamData> streamDatas = new ArrayList<>();
        if (!categories.isEmpty()) {
            int index = 0;
            for (Category category : categories) {
                streamDatas.add(getContentData(index, category));
                index++;
            }
            if (frontPageAd.isPresent()) {
                Timber.d("Though front page ad was present, powerstrip style does not support " +
                        "so it will not be displayed");
            }
            // Stays 2 when weather is hidden, so the push topic then takes index 2 itself.
            int weatherSlot = 2;
            if (showWeather) {
                StreamData weatherData = getWeatherData(weatherUri);
                weatherSlot = getWeatherSlot();
                // Appends instead when there are fewer than two tiles.
                StyleUtils.insertOrAppendStreamData(streamDatas, weatherData, weatherSlot);
            }

            // With weather, the push topic lands one tile past the weather card when at least two
            // entries follow it, otherwise directly after it. Example: 4 categories plus weather
            // make 5 entries; 5 > 4, so the push topic takes index 4. With 3 categories there are
            // 4 entries, so it takes index 3.
            if (showWeather) {
                if (streamDatas.size() > weatherSlot + 2) {
                    weatherSlot += 2;
                } else {
                    weatherSlot++;
                }
            }

            // Skipped when null or when its list is empty.
            if (pushTopicData != null && !pushTopicData.getDataList().isEmpty()) {
                StyleUtils.insertOrAppendStreamData(streamDatas, pushTopicData, weatherSlot);
            }
        }
        return streamDatas;
    }

    /**
     * Fixed weather index used by getStreamList.
     */
    private int getWeatherSlot() {
        return 2;
    }

}
