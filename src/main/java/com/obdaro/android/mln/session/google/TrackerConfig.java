/*
 * Holds a tracker ID and a sampling rate that Gson fills from the "id" and "sampling_rate" keys.
 */
package com.obdaro.android.mln.session.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackerConfig {
    @Expose
    @SerializedName("id")
    private String mTrackerId;

    @Expose
    @SerializedName("sampling_rate")
    private String mSamplingRate;

    public double getSamplingRate() {
        // Falls back to 100.0 when the rate is absent or not a number, since the exception from
        // parseDouble is swallowed.
        double samplingRate = 100.0;
        try {
            samplingRate = Double.parseDouble(mSamplingRate);
        } catch (Exception ignored) {}
        return samplingRate;
    }

    public String getTrackerId() {
        return mTrackerId;
    }
}
