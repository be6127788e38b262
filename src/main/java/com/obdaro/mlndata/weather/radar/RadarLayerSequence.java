/*
 * Turns one layer's series metadata into a time-ordered list of tile URLs. create adds
 * "tile/<layer id>" to the service base URL. Forecast layers then get one step per forecast
 * timeslice of the first series entry, with both ts and fts in the query. Current layers get one
 * step per series entry's ts. A caller picks a step and calls getUrlForTile to add map tile
 * coordinates. createSequenceFrom rebuilds a sequence from existing steps, sorted by time.
 */
package com.obdaro.mlndata.weather.radar;

import com.obdaro.mlndata.weather.radar.data.RadarLayerData;
import com.obdaro.mlndata.weather.radar.data.SeriesEntryData;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A sequence of radar map tiles for a particular layer.
 */

public class RadarLayerSequence {

    /**
     * Immutable when built by create, but a mutable ArrayList when built by createSequenceFrom;
     * getSteps hands out this same list.
     */
    private List<RadarLayerStep> steps;

    private RadarLayerSequence(List<RadarLayerStep> steps) {
        this.steps = steps;
    }

    public List<RadarLayerStep> getSteps() {
        return steps;
    }

    public static RadarLayerSequence create(final HttpUrl baseUrl, final RadarLayer layer, final RadarLayerData radarLayerData) {
        checkNotNull(baseUrl);
        checkNotNull(radarLayerData);
        checkNotNull(layer);

        // For RADAR, a base of .../v2/TileServer?apiKey=... becomes
        // .../v2/TileServer/tile/radar?apiKey=...; newBuilder keeps the existing apiKey query.
        HttpUrl tileUrl = baseUrl.newBuilder()
                .addPathSegment("tile")
                .addPathSegment(layer.getId())
                .build();

        final List<RadarLayerStep> radarSteps;
        // Neither builder throws on missing data; each returns an empty list. A sequence with zero
        // steps is therefore possible and is still emitted by the service, whose filter removes
        // only null.
        if(layer.isForecast()) {
            radarSteps = buildStepsForForecast(tileUrl, layer, radarLayerData);
        } else {
            radarSteps = buildStepsForCurrent(tileUrl, layer, radarLayerData);
        }

        return new RadarLayerSequence(radarSteps);
    }

    public static RadarLayerSequence createSequenceFrom(final List<RadarLayerStep> oldSteps) {
        checkNotNull(oldSteps);
        // Unlike create, this rejects an empty list with IllegalArgumentException. The copy keeps
        // the sort from reordering the caller's list.
        checkArgument(oldSteps.size() > 0);
        List<RadarLayerStep> newSteps = Lists.newArrayList(oldSteps);
        Collections.sort(newSteps);
        return new RadarLayerSequence(newSteps);
    }

    private static List<RadarLayerStep> buildStepsForForecast(final HttpUrl baseUrl, final RadarLayer layer, final RadarLayerData radarLayerData) {
        List<RadarLayerStep> radarSteps = ImmutableList.of();

        List<Long> forecastTimestamps = ImmutableList.of();
        // Only the first series entry counts, and its ts is shared by every step. With ts=1000 and
        // fts=[1600,1300], the sort gives steps at 1300 and 1600, with URLs ending
        // ts=1000&fts=1300 and ts=1000&fts=1600. A null or empty series list gives no steps.
        final SeriesEntryData currentSeries = radarLayerData.getSeries() == null ? null : Iterables.getFirst(radarLayerData.getSeries(), null);
        if(currentSeries != null) {
            final Long seriesTimestamp = currentSeries.getTimeslice();
            // The sort works on a copy, so the parsed data object is left alone, including the
            // immutable empty list that getForecastTimeslices may return.
            forecastTimestamps = Lists.newArrayList(currentSeries.getForecastTimeslices());
            Collections.sort(forecastTimestamps);
            // A null ts or an empty fts list leaves the result as the empty list set above.
            if(seriesTimestamp != null && !forecastTimestamps.isEmpty()) {
                final ImmutableList.Builder<RadarLayerStep> seqBuilder = ImmutableList.builder();
                for(final Long forecastTimestamp: forecastTimestamps) {
                    final HttpUrl tileUrl = baseUrl.newBuilder()
                            .addEncodedQueryParameter("ts", String.valueOf(seriesTimestamp))
                            .addEncodedQueryParameter("fts", String.valueOf(forecastTimestamp))
                            .build();
                    seqBuilder.add(new RadarLayerStep(forecastTimestamp, tileUrl));
                }
                radarSteps = seqBuilder.build();
            }
        }

        return radarSteps;
    }

    private static List<RadarLayerStep> buildStepsForCurrent(final HttpUrl baseUrl, final RadarLayer layer, final RadarLayerData radarLayerData) {
        List<RadarLayerStep> radarSteps = ImmutableList.of();

        final List<Long> timestamps = Lists.newArrayList();
        final List<SeriesEntryData> seriesEntries = radarLayerData.getSeries();
        if(seriesEntries != null) {
            // Every entry adds its ts, and duplicates are kept. Two entries with the same ts give
            // two identical steps.
            for(SeriesEntryData series: seriesEntries) {
                timestamps.add(series.getTimeslice());
            }
        }

        // Series ts values [2000, 1000] become steps at 1000 and then 2000, with URLs ending
        // ts=1000 and ts=2000.
        if(!timestamps.isEmpty()) {
            Collections.sort(timestamps);
            final ImmutableList.Builder<RadarLayerStep> seqBuilder = ImmutableList.builder();
            for(final Long timestamp: timestamps) {
               final HttpUrl tileUrl = baseUrl.newBuilder().addEncodedQueryParameter("ts", String.valueOf(timestamp)).build();
                seqBuilder.add(new RadarLayerStep(timestamp, tileUrl));
            }
            radarSteps = seqBuilder.build();
        }

        return radarSteps;
    }

    /**
     * Holds a frame time in epoch seconds together with that frame's URL. Ordering uses only the
     * time.
     */
    public static class RadarLayerStep implements Comparable<RadarLayerStep> {
        private long time;
        private HttpUrl url;

        public RadarLayerStep(long time, HttpUrl url) {
            this.time = time;
            this.url = url;
        }

        public long getTimeSliceSecs() {
            return time;
        }

        public ZonedDateTime getTime() {
            // The stored value is read as seconds, not milliseconds, and is shown in UTC.
            return ZonedDateTime.ofInstant(Instant.ofEpochSecond(time), ZoneOffset.UTC);
        }

        public HttpUrl getUrl() {
            return url;
        }

        /**
         * Builds on the stored URL each time without changing it, so repeated calls never stack up
         * xyz parameters. x=3, y=5, zoom=4 gives xyz=3:5:4, added after the existing apiKey and ts
         * (and fts) parameters.
         */
        public HttpUrl getUrlForTile(int x, int y, int zoom) {
            Joiner tileJoiner = Joiner.on(":");
            return url.newBuilder()
                    .addQueryParameter("xyz", tileJoiner.join(x, y, zoom))
                    .build();

        }

        @Override
        public int compareTo(RadarLayerStep radarLayerStep) {
            // Long.compare avoids the overflow that subtracting the two times could cause.
            return Long.compare(time, radarLayerStep.time);
        }
    }
}
