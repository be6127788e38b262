// Stand-in for ExoPlayer's IMA extension ImaAdsLoader (not served): fetches the VAST tag, then reports the ads as failed so content plays.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** No ad service is reachable, so no ad ever plays and the AdEventListener gets no events. */
public final class ImaAdsLoader implements AdsLoader {
    public static final class Builder {
        public Builder(Context context) {}

        public Builder setAdEventListener(AdEvent.AdEventListener listener) { return this; }

        public ImaAdsLoader build() { return new ImaAdsLoader(); }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;
    private int session;

    private ImaAdsLoader() {}

    @Override
    public void setPlayer(Player player) {}

    @Override
    public void setSupportedContentTypes(int... contentTypes) {}

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // Fetches the ad tag itself with a plain OkHttp client, where the real loader hands the
        // tag to the IMA SDK, which requests and plays the ads.
        HttpUrl url = HttpUrl.parse(adTagDataSpec.uri.toString());
        Call request = url == null ? null : CLIENT.newCall(new Request.Builder().url(url).build());
        call = request;
        int started = ++session;
        Consumer<IOException> fail = error -> mainHandler.post(() -> {
            if (session != started) return;
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(error), adTagDataSpec);
        });
        if (request == null) {
            fail.accept(new IOException("Bad VAST tag URL " + adTagDataSpec.uri));
            return;
        }
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) { fail.accept(e); }

            @Override
            public void onResponse(Call c, Response response) {
                response.close();
                fail.accept(new IOException("No ad service to play the VAST response (HTTP " + response.code() + ")"));
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        session++;
        if (call != null) call.cancel();
        call = null;
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {}

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {}

    /**
     * Only cancels the pending fetch; the real loader also releases its IMA SDK objects.
     */
    @Override
    public void release() { stop(null, null); }
}
