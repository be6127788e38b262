/*
 * Contract for turning the home screen's categories, optional front-page ad, weather flag and
 * optional push-topic data into the ordered list of stream entries shown to the user.
 */
package com.obdaro.android.mln.app.ui.homescreen;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.ads.mediation.AdResponse;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.Optional;
import com.ixrotor.android.mln.streams.adapter.StreamData;

import java.util.List;

public interface SelectorStyle {
    /**
     * pushTopicData may be null; implementations decide where, or whether, each optional entry
     * goes.
     */
    List<StreamData> getStreamList(SharedPreferences preferences,
                                   List<Category> categories,
                                   @Nullable ScrollableData pushTopicData,
                                   Optional<AdResponse.Stream> frontPageAd,
                                   boolean showWeather,
                                   MlnUri weatherUri,
                                   StreamData.Remover remover);
}
