/*
 * Builds the home-screen stream for the highlighter layout: one tile per category with only the
 * first flagged, then an optional front-page ad, an optional weather card and an optional
 * push-topic strip inserted at fixed positions. Each insertion goes through
 * StyleUtils.insertOrAppendStreamData, which appends when the target index is past the end, and
 * every insertion shifts the positions after it. An empty category list yields an empty stream
 * with no ad, weather or push topic.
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
import com.google.common.base.Preconditions;
import com.ixrotor.android.mln.streams.adapter.StreamData;
import com.ixrotor.android.mln.streams.util.StreamDataUtils;

import java.util.ArrayList;
import java.util.List;

public class HighlighterStyle implements SelectorStyle {

    private final boolean useWideScreenLayout;

    public HighlighterStyle(boolean useWideScreenLayout) {
        this.useWideScreenLayout = useWideScreenLayout;
    }

    private StreamData getContentData(int index, Category category) {
        // Only the tile at index 0 gets true as the second argument of fromCategory.
        return CategoryTileData.fromCategory(category, index == 0);
    }

    private StreamData getWeatherData(MlnUri contentUri) {
        return new WeatherStreamData(contentUri, null, null);
    }

    private StreamData getFrontPageAd(AdResponse.Stream ad) {
        Preconditions.checkNotNull(ad);
        // The ad is asked for its data with the negation of useWideScreenLayout.
        return ad.getStreamData(!useWideScreenLayout);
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

            //used later to position the scrollable data
            int lastWeatherSlot = 3;
            // A narrow ad goes to index 2 and a wide one to index 3, as reported by
            // StreamDataUtils.isWide; a wide ad also moves the weather slot from 3 to 4, so the
            // weather card stays after it.
            if (frontPageAd.isPresent()) {
                StreamData frontPageAdData = getFrontPageAd(frontPageAd.get());
                boolean isWide = StreamDataUtils.isWide(frontPageAdData);
                int frontPageAdIndex = getAdSlot(isWide);
                if (isWide) {
                    lastWeatherSlot++;
                }
                StyleUtils.insertOrAppendStreamData(streamDatas, frontPageAdData, frontPageAdIndex);
            }

            // Weather goes at the current slot, or is appended when the list is shorter than that.
            if (showWeather) {
                StreamData weatherData = getWeatherData(weatherUri);
                int weatherSlot = lastWeatherSlot;
                StyleUtils.insertOrAppendStreamData(streamDatas, weatherData, weatherSlot);
            }

            // With weather shown, the push topic lands two entries past the weather card when at
            // least three entries follow it, otherwise directly after it. Example: 4 categories, a
            // narrow ad and weather give 6 entries; 6 is not above 6, so the push topic takes
            // index 4. With 5 categories there are 7 entries, so it takes index 6. Without weather
            // the push topic takes slot 3, or 4 after a wide ad.
            if (showWeather) {
                if (streamDatas.size() > lastWeatherSlot + 3) {
                    lastWeatherSlot += 3;
                } else {
                    lastWeatherSlot++;
                }
            }

            // The push topic is skipped when it is null or its list is empty.
            if (pushTopicData != null && !pushTopicData.getDataList().isEmpty()) {
                StyleUtils.insertOrAppendStreamData(streamDatas, pushTopicData, lastWeatherSlot);
            }
        }
        return streamDatas;
    }


    /**
     * Wide ads sit one position further down than narrow ones.
     */
    private int getAdSlot(boolean isWide) {
        if (isWide) {
            return 3;
        } else {
            return 2;
        }
    }

}
